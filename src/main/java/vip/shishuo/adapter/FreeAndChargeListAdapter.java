/*
 * Binds a list of SdGoodAlbum records into rows inflated from item_lecture. Each row shows either
 * a free panel or a charge panel, chosen by whether the album price is zero. The charge panel
 * splits again on the discount factor. A factor of exactly 1 shows a plain price; any other value
 * shows the struck-through original price next to the discounted amount. setAlbums replaces the
 * list and addAlbums extends it, and both redraw every row. Tapping a row opens
 * AlbumDetailsActivity with the album id.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.CommonUtils;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.view.ratingstar.RatingStarView;

public class FreeAndChargeListAdapter extends RecyclerView.Adapter<FreeAndChargeListAdapter.FreeAndChargeListViewHodler>{

    private Context context;
    /**
     * The list is held by reference, so addAlbums appends into the same list object the caller
     * supplied. A null list is tolerated only by getItemCount.
     */
    private List<SdGoodAlbum> albums;

    public FreeAndChargeListAdapter(Context context, List<SdGoodAlbum> albums){
        this.context = context;
        this.albums = albums;
    }

    public void setAlbums(List<SdGoodAlbum> albums) {
        this.albums = albums;
        this.notifyDataSetChanged();
    }

    /**
     * Expects albums to be non-null, since it calls addAll on it. The whole adapter is redrawn,
     * not just the appended range.
     */
    public void addAlbums(List<SdGoodAlbum> albums) {
        this.albums.addAll(albums);
        this.notifyDataSetChanged();
    }

    @Override
    public FreeAndChargeListViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lecture, parent, false);
        return new FreeAndChargeListViewHodler(view);
    }


    @Override
    public void onBindViewHolder(FreeAndChargeListViewHodler holder, final int position) {
        // The cover URL is the album cover plus the suffix from CommonUtils.buildThumbnailUrl for
        // a 60dp by 60dp box converted to pixels. The placeholder shows until Picasso finishes.
        Picasso.with(context).load(albums.get(position).getCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(60), DensityUtil.dp2px(60))).placeholder(R.mipmap.img_120)
                .into(holder.coverImage);

        holder.nameText.setText(albums.get(position).getName());

        // A price of exactly zero selects the free panel. Both panels get their visibility set in
        // each branch because a recycled holder keeps the previous row's state.
        if (albums.get(position).getPrice() == 0) {//免费
            holder.freeLayout.setVisibility(View.VISIBLE);
            holder.chargeLayout.setVisibility(View.GONE);

            holder.briefText.setText(albums.get(position).getBrief());
            // Free rows show the subscriber count formatted by CommonUtils.formatPlayCount, and
            // the goods count followed by "集".
            holder.payCountText.setText(CommonUtils.formatPlayCount(albums.get(position).getSubCount()));
            holder.albumCountText.setText(albums.get(position).getGoodsCount() + "集");
        } else {//收费
            holder.freeLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.VISIBLE);

            // The "0.##" pattern keeps at most two decimals and drops trailing zeros: 10.0 shows
            // as "10", 12.5 as "12.5" and 9.999 as "10".
            DecimalFormat df = new DecimalFormat("0.##");

            // The same comment score fills both the numeric label and the star bar.
            holder.scoreText.setText(String.valueOf(albums.get(position).getCommentScroe()));
            holder.ratingBar.setRating(albums.get(position).getCommentScroe());
            holder.commentCountText.setText(String.format(context.getResources().getString(R.string.comment_count), albums.get(position).getCommentCount()));
            // Only a factor of exactly 1 counts as undiscounted. Any other value, including 0,
            // takes the discount branch.
            if (albums.get(position).getDiscount() == 1) {//不是打折商品
                holder.priceText.setText(df.format(albums.get(position).getPrice()));
                holder.priceText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                // Clearing the strike-through flag is required here because a recycled holder may
                // still carry it from an earlier discounted row. Masking leaves the other paint
                // flags as they were.
                holder.priceText.getPaint().setFlags(holder.priceText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.discountNameText.setVisibility(View.GONE);
                holder.discountPriceText.setVisibility(View.GONE);
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            } else { //打折商品
                // The original price stays on screen but grey and struck through. The flag is ORed
                // in so the other paint flags survive.
                String price = df.format(albums.get(position).getPrice());
                holder.priceText.setText(price);
                holder.priceText.setTextColor(Color.GRAY);
                holder.priceText.getPaint().setFlags(holder.priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//添加中划线

                holder.discountNameText.setVisibility(View.VISIBLE);
                holder.discountPriceText.setVisibility(View.VISIBLE);
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.discount_color));
                // The discounted amount is price times factor, prefixed with "/": a price of 20
                // with a factor of 0.8 shows "/16".
                holder.discountPriceText.setText("/" + df.format(albums.get(position).getPrice() * albums.get(position).getDiscount()));
            }
        }
        // A new listener is attached on every bind. It reads albums.get(position) at click time,
        // using the position captured when the row was bound.
        holder.lectureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // A null list and an empty list both yield zero rows.
        return albums == null || albums.size() == 0 ? 0 : albums.size();
    }


    /**
     * Caches every child view of item_lecture once per inflated row, so binding avoids repeated
     * lookups. All fields are filled in the constructor.
     */
    public class FreeAndChargeListViewHodler extends RecyclerView.ViewHolder {

        private LinearLayout lectureLayout;
        private ImageView coverImage;
        private TextView nameText;

        private RelativeLayout chargeLayout;
        private RatingStarView ratingBar;
        private TextView scoreText;
        private TextView commentCountText;
        private TextView priceText;
        private TextView discountNameText;
        private TextView discountPriceText;
        private TextView moneyText;

        private RelativeLayout freeLayout;
        private TextView briefText;
        private TextView payCountText;
        private TextView albumCountText;

        public FreeAndChargeListViewHodler(View itemView) {
            super(itemView);
            this.lectureLayout = (LinearLayout)itemView.findViewById(R.id.ll_lecture);
            this.coverImage = (ImageView)itemView.findViewById(R.id.img_lecture_right);
            this.nameText = (TextView)itemView.findViewById(R.id.txt_lecture_right_name);

            this.chargeLayout = (RelativeLayout)itemView.findViewById(R.id.rl_lecture_right_charge);
            this.ratingBar = (RatingStarView)itemView.findViewById(R.id.lecture_right_rating_bar);
            this.scoreText = (TextView)itemView.findViewById(R.id.txt_lecture_right_scroe);
            this.commentCountText = (TextView)itemView.findViewById(R.id.txt_lecture_right_comment_count);
            this.priceText = (TextView)itemView.findViewById(R.id.lecture_right_price);
            this.discountPriceText = (TextView)itemView.findViewById(R.id.lecture_right_discount_price);
            this.moneyText = (TextView)itemView.findViewById(R.id.lecture_right_money);

            this.freeLayout = (RelativeLayout)itemView.findViewById(R.id.rl_lecture_right_free);
            this.briefText = (TextView)itemView.findViewById(R.id.txt_lecture_right_brief);
            this.payCountText = (TextView)itemView.findViewById(R.id.txt_lecture_right_pay_count);
            this.albumCountText = (TextView)itemView.findViewById(R.id.txt_lecture_right_album_count);

            // discountNameText is made visible only in the discount branch of onBindViewHolder,
            // and hidden in the undiscounted branch.
            this.discountNameText = (TextView)itemView.findViewById(R.id.txt_discount_name);
        }
    }

}
