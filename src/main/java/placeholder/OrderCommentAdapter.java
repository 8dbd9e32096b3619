package vip.shishuo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import unnamed.ItemClickListener;
import vip.shishuo.model.OrderCommentModel;

/** PLACEHOLDER (Album's OrderCommentAdapter): one TextView per comment. */
public class OrderCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<OrderCommentModel> comments;

    public OrderCommentAdapter(Context context) {
    }

    public void setComments(List<OrderCommentModel> comments) {
        this.comments = comments;
    }

    public void setOnItemClickListener(ItemClickListener l) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(comments.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }
}
