/*
 * List adapter that shows each SdMessage's title in a recycled item_message row. Tapping a row
 * opens MessageDetailActivity with that message serialized to JSON by Gson under the extra
 * "message". The list is held by reference.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import vip.shishuo.R;
import vip.shishuo.index.message.MessageDetailActivity;
import vip.shishuo.model.SdMessage;

/**
 * 消息列表: 每行显示一条消息的标题, 点击打开消息详情.
 */
public class MessageAdapter extends BaseAdapter {
    private List<SdMessage> messages;
    private Context context;

    public MessageAdapter(List<SdMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    /**
     * The new list only shows after the caller calls notifyDataSetChanged.
     */
    public void setMessages(List<SdMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives zero rows.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to reuse; otherwise the recycled row is
        // rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        SdMessage message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.message_title)).setText(message.getTitle());
        // The click listener is set on every bind, so a recycled row opens the message it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(view -> context.startActivity(new Intent(context, MessageDetailActivity.class)
                .putExtra("message", new Gson().toJson(message))));
        return convertView;
    }
}
