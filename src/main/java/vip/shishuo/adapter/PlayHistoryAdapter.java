/*
 * Lists play-history entries in item_play_history rows, each with a cover thumbnail, name, brief
 * and formatted duration. setHistory swaps in a new list and redraws every row, and getItemCount
 * treats a null list as empty. A tap on a row goes through onItemClicked to the optional
 * ItemClickListener, along with the position bound to that row.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.CommonUtils;
import unnamed.ItemClickListener;
import unnamed.PlayHistoryItem;

import vip.shishuo.R;

public class PlayHistoryAdapter extends RecyclerView.Adapter<PlayHistoryAdapter.PlayHistoryViewHolder> {

    private ItemClickListener itemClickListener;
    private Context context;
    private List<PlayHistoryItem> historyList;

    public PlayHistoryAdapter(Context context, List<PlayHistoryItem> historyList) {
        this.context = context;
        this.historyList = historyList;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public PlayHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_play_history, viewGroup, false);
        return new PlayHistoryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull PlayHistoryViewHolder playHistoryViewHolder, final int i) {
        // The lambda captures the position at bind time; setHistory redraws every row, so
        // positions are captured again after the list changes.
        playHistoryViewHolder.itemView.setOnClickListener((it) -> onItemClicked(i, it));
        // The thumbnail is 70dp converted to pixels on both sides, and the size suffix is appended
        // to the cover URL.
        Picasso.with(context)
                .load(historyList.get(i).getAlbumCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(70), DensityUtil.dp2px(70)))
                .placeholder(R.mipmap.img_80)
                .into(playHistoryViewHolder.coverView);
        playHistoryViewHolder.nameView.setText(historyList.get(i).getName());
        playHistoryViewHolder.briefView.setText(historyList.get(i).getBrief());

        try {
            // The time length is multiplied by 1000 before formatting, so 90 becomes 90000; if
            // formatting throws, the stack trace is printed and the time view keeps whatever text
            // it already had.
            String time = CommonUtils.formatDuration(historyList.get(i).getTimeLength() * 1000);
            playHistoryViewHolder.timeView.setText(time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onItemClicked(int position, View it) {
        // With no listener set, taps are ignored.
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(it, position);
        }

    }


    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        return historyList != null && historyList.size() != 0 ? historyList.size() : 0;
    }

    public void setHistory(List<PlayHistoryItem> history) {
        this.historyList = history;
        notifyDataSetChanged();
    }

    public class PlayHistoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView nameView, briefView, timeView;

        public PlayHistoryViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.play_history_cover);
            nameView = itemView.findViewById(R.id.play_history_name);
            briefView = itemView.findViewById(R.id.play_history_brief);
            timeView = itemView.findViewById(R.id.play_history_time);
        }
    }
}
