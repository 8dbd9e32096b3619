/*
 * Shows albums as rows, each with a cover thumbnail and a name, and reports row taps to a listener
 * that the caller registers separately. The album list is kept by reference, so changes the caller
 * makes to it appear once the RecyclerView is notified. Taps made before a listener is set are
 * ignored.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;
import unnamed.ItemClickListener;

import vip.shishuo.R;
import vip.shishuo.model.SdGoodAlbum;

/** 选择专辑的适配器 */
public class ChooseAlbumAdapter extends RecyclerView.Adapter<ChooseAlbumAdapter.ChooseAlbumViewHolder> {

    private List<SdGoodAlbum> albums;
    private Context context;
    /**
     * Null until setOnItemClickListener is called. It is read when the tap happens, so a listener
     * set after binding still receives taps.
     */
    private ItemClickListener itemClickListener;

    public ChooseAlbumAdapter(Context context, List<SdGoodAlbum> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public ChooseAlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ChooseAlbumViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_choose_album, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ChooseAlbumViewHolder chooseAlbumViewHolder, final int position) {
        // The click callback reports the position captured by this bind, not the holder's current
        // adapter position.
        chooseAlbumViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
        // The thumbnail suffix for a 60dp square, converted to pixels, is appended to the cover
        // URL, and img_80 shows until the image loads.
        Picasso.with(context).load(albums.get(position).getCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(60), DensityUtil.dp2px(60)))
                .placeholder(R.mipmap.img_80).into(chooseAlbumViewHolder.coverView);
        chooseAlbumViewHolder.nameView.setText(albums.get(position).getName());
    }

    @Override
    public int getItemCount() {
        if (albums.size() == 0) {
            return 0;
        } else {
            return albums.size();
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Keeps the cover and name views found once per inflated row, so binding does not search the
     * view tree again.
     */
    public class ChooseAlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nameView;

        public ChooseAlbumViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.img_choose_album);
            nameView = itemView.findViewById(R.id.txt_choose_album);
        }
    }
}
