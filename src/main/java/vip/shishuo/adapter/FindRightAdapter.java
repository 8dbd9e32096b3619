/*
 * Lists albums with a cover, name, brief, formatted subscriber count and episode count, and opens
 * AlbumDetailsActivity with the album id when a row is tapped. setAlbums replaces the held list
 * and addAlbums appends to it, each followed by a full redraw. The row count treats a null list as
 * empty.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.model.SdGoodAlbum;

/** 右侧专辑列表的适配器 */
public class FindRightAdapter extends RecyclerView.Adapter<FindRightAdapter.FindRightViewHolder> {

    private List<SdGoodAlbum> albums;
    private Context context;

    public FindRightAdapter(Context context, List<SdGoodAlbum> albums) {
        this.context = context;
        this.albums = albums;
    }

    /** 设置专辑 */
    public void setAlbums(List<SdGoodAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /** 加载更多 */
    public void addAlbums(List<SdGoodAlbum> albums) {
        // Appends into the list currently held, so the list given to the constructor or to
        // setAlbums is changed in place. That list must not be null.
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public FindRightViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FindRightViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_find_right, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FindRightViewHolder findRightViewHolder, final int position) {
        // Loads the cover thumbnail at 100 by 100, with img_120 as the placeholder, the same as
        // the left-hand list.
        Picasso.with(context).load(albums.get(position).getCover() + CommonUtils.buildThumbnailUrl(100, 100)).placeholder(R.mipmap.img_120).into(findRightViewHolder.coverView);
        findRightViewHolder.nameView.setText(albums.get(position).getName());
        findRightViewHolder.briefView.setText(albums.get(position).getBrief());
        // The subscriber count goes through CommonUtils.formatPlayCount before display, so its
        // text follows that helper's format.
        findRightViewHolder.payCountView.setText(CommonUtils.formatPlayCount(albums.get(position).getSubCount()));
        // Appends the character 集 to the goods count, so 12 shows as 12集.
        findRightViewHolder.albumCountView.setText(albums.get(position).getGoodsCount() + "集");
        //跳转专辑详情
        findRightViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album id is read when the row is tapped and sent under the key "id", the
                // same extra the other album lists use.
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", albums.get(position).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums == null || albums.size() == 0 ? 0 : albums.size();
    }

    /**
     * Caches the row's views once per inflation, and ll_find_right receives the taps.
     */
    public class FindRightViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView nameView, briefView, payCountView, albumCountView;
        private LinearLayout layout;

        public FindRightViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_find_right);
            coverView = itemView.findViewById(R.id.img_find_right);
            nameView = itemView.findViewById(R.id.txt_find_right_name);
            briefView = itemView.findViewById(R.id.txt_find_right_brief);
            payCountView = itemView.findViewById(R.id.txt_find_right_pay_count);
            albumCountView = itemView.findViewById(R.id.txt_find_right_album_count);
        }
    }
}
