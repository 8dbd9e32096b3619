/*
 * Shows earning log entries. Each row has the log text, the amount as a plus-prefixed figure with
 * two decimals, and a formatted time. Callers replace the list with setLogs or append a page with
 * addLogs, and each call triggers a full rebind. The class extends the raw RecyclerView.Adapter,
 * so binding casts the holder back to MyEarnViewHolder, the only holder type onCreateViewHolder
 * creates.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import vip.shishuo.R;
import vip.shishuo.model.SdUserLog;

public class MyEarnAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Must be non-null from the constructor on: setLogs ignores null, and addLogs and getItemCount
     * call methods on it directly.
     */
    private List<SdUserLog> logs;

    public MyEarnAdapter(Context context, List<SdUserLog> logs){
        this.context = context;
        this.logs = logs;
    }

    public void setLogs(List<SdUserLog> logs){
        if (logs != null){
            this.logs = logs;
            notifyDataSetChanged();
        }
    }

    public void addLogs(List<SdUserLog> logs){
        if (logs != null){
            this.logs.addAll(logs);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyEarnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_consump, parent, false);
        return new MyEarnViewHolder(view);
    }

    public class MyEarnViewHolder extends RecyclerView.ViewHolder{

        private TextView content;
        private TextView time;
        private TextView money;

        public MyEarnViewHolder(View itemView) {
            super(itemView);
            content = (TextView)itemView.findViewById(R.id.txt_consume_content);
            time = (TextView)itemView.findViewById(R.id.txt_consume_time);
            money = (TextView)itemView.findViewById(R.id.txt_consume_money);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The 0.00 pattern always gives two decimals, and a plus sign is put in front, e.g. 3.5
        // shows as +3.50 and 0 as +0.00.
        DecimalFormat df = new DecimalFormat("0.00");
        ((MyEarnViewHolder)holder).content.setText(logs.get(position).getLogContent());
        ((MyEarnViewHolder)holder).money.setText("+"+df.format(logs.get(position).getMoney()));
        ((MyEarnViewHolder)holder).time.setText(logs.get(position).getLogTimeFormat());
    }

    @Override
    public int getItemCount() {
        return logs.size() == 0 ? 0:logs.size();
    }
}
