/*
 * Shows albums in the item_home_album row layout. Each row has a cover, the name, the author with
 * the brief, a subscriber count or update time, a play count and a price label. The label is "已购"
 * when PurchaseDao reports the album bought and "免费" when the price is zero. Otherwise it is the
 * price already multiplied by the discount factor. Tapping a row opens AlbumDetailsActivity with
 * the album id. setAlbums replaces the list and addAlbums appends to it, and each redraws every
 * row.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.PurchaseDao;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.model.SdGoodAlbum;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.HotViewHolder> {

    private Context context;
    /**
     * Held by reference, so addAlbums appends into the caller's list and needs it to be non-null.
     */
    private List<SdGoodAlbum> albums;

    private PurchaseDao purchaseDao;

    public HotAdapter(Context context, List<SdGoodAlbum> albums) {
        this.context = context;
        this.albums = albums;
        this.purchaseDao = new PurchaseDao(context);
    }

    public void setAlbums(List<SdGoodAlbum> albums) {
        this.albums = albums;
        this.notifyDataSetChanged();
    }

    public void addAlbums(List<SdGoodAlbum> albums) {
        this.albums.addAll(albums);
        this.notifyDataSetChanged();
    }


    @Override
    @NonNull
    public HotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_album, parent, false);
        return new HotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HotViewHolder holder, final int position) {
        // The listener captures the bind-time position and reads albums only when tapped.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", albums.get(position).getId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        });

        // Requests the thumbnail suffix for an 80dp by 112dp box, the same size HomeAdapter uses
        // for this layout.
        Picasso.with(context).load(albums.get(position).getCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(80), DensityUtil.dp2px(112))).placeholder(R.mipmap.home_placeholder)
                .into(holder.coverImage);

        holder.nameText.setText(albums.get(position).getName());
        // Author and brief are joined with " | ". A null user name prints as "null" through string
        // concatenation.
        holder.userNameText.setText(albums.get(position).getUserName() + " | " + albums.get(position).getBrief());
        // The update time replaces the subscriber count whenever isShowUpdateTime is set.
        if(albums.get(position).isShowUpdateTime()){
            holder.subCountText.setText("更新" + ":" + albums.get(position).getUpdateTimeFormat());
        }else{
            holder.subCountText.setText(albums.get(position).getSubCount() + "人订阅");
        }
        holder.playCountText.setText(CommonUtils.formatPlayCount(albums.get(position).getPayCount()));

        // The "0.##" pattern keeps at most two decimals and drops trailing zeros.
        DecimalFormat df = new DecimalFormat("0.##");

        // PurchaseDao is queried on every bind, and a purchase overrides the price.
        if(purchaseDao.isPurchased( albums.get(position).getId())){
            holder.priceText.setText("已购");
        } else {
            if(albums.get(position).getPrice() == 0){
                holder.priceText.setText("免费");
            } else {
                // Only the final price is shown: a price of 30 with a factor of 0.8 prints "24"
                // then boutique_money, and a factor of 1 prints the price itself.
                holder.priceText.setText(df.format(albums.get(position).getPrice() * albums.get(position).getDiscount()) + context.getResources().getString(R.string.boutique_money));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield zero rows.
        return albums == null || albums.size() == 0 ? 0 : albums.size();
    }


    /**
     * Looks up the item_home_album views once per inflated row. The ids match the ones HomeAdapter
     * sets for its album children.
     */
    public class HotViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private TextView nameText;
        private TextView userNameText;
        private TextView subCountText;
        private TextView playCountText;
        private TextView priceText;

        public HotViewHolder(View itemView) {
            super(itemView);
            this.coverImage = (ImageView) itemView.findViewById(R.id.img_home_cover);
            this.nameText = (TextView) itemView.findViewById(R.id.home_name);
            this.userNameText = (TextView) itemView.findViewById(R.id.home_user_name);
            this.subCountText = (TextView) itemView.findViewById(R.id.home_sub_count);
            this.playCountText = (TextView) itemView.findViewById(R.id.home_play_count);
            this.priceText = (TextView) itemView.findViewById(R.id.home_price);
        }
    }


}
