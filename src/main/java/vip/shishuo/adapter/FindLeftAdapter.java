/*
 * Lists albums with a cover, name, score, star rating, comment count and price area, and opens
 * AlbumDetailsActivity with the album id on tap. For each bound album, a PurchaseDao created in
 * the constructor reports whether it was bought. That answer picks one of three price displays:
 * bought, full price, or a struck-through price with the discounted price beside it. setAlbums
 * swaps the list and addAlbums appends to it, and both redraw every row.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.PurchaseDao;
import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.view.ratingstar.RatingStarView;

/** 左侧专辑列表的适配器 */
public class FindLeftAdapter extends RecyclerView.Adapter<FindLeftAdapter.FindLeftViewHolder> {

    private List<SdGoodAlbum> albums;
    private Context context;
    /**
     * Built from the adapter's context and queried on every bind, so a row shows the purchase
     * state returned at bind time.
     */
    private PurchaseDao boughtChecker;

    public FindLeftAdapter(Context context, List<SdGoodAlbum> albums) {
        this.context = context;
        this.albums = albums;
        boughtChecker = new PurchaseDao(context);
    }

    /** 设置专辑 */
    public void setAlbums(List<SdGoodAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /** 加载更多 */
    public void addAlbums(List<SdGoodAlbum> albums) {
        // Appends to the list currently held, which is the object last passed to the constructor
        // or to setAlbums. A null argument or a null held list throws here.
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FindLeftViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FindLeftViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_find_left, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FindLeftViewHolder findLeftViewHolder, final int position) {
        // The thumbnail suffix for 100 by 100 is appended to the cover URL, and img_120 shows
        // until the image loads.
        Picasso.with(context).load(albums.get(position).getCover() + CommonUtils.buildThumbnailUrl(100, 100)).placeholder(R.mipmap.img_120).into(findLeftViewHolder.coverView);
        findLeftViewHolder.nameView.setText(albums.get(position).getName());
        // The same score value feeds both the numeric text and the star widget.
        findLeftViewHolder.scoreView.setText(String.valueOf(albums.get(position).getCommentScroe()));
        findLeftViewHolder.ratingBar.setRating(albums.get(position).getCommentScroe());
        // The 0.## pattern keeps at most two decimals and drops trailing zeros, so 9.90 shows as
        // 9.9.
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        findLeftViewHolder.commentCountView.setText(String.format(context.getResources().getString(R.string.comment_count), albums.get(position).getCommentCount()));
        // A recycled row may carry the struck-through grey price or the hidden currency mark.
        findLeftViewHolder.priceView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        findLeftViewHolder.priceView.getPaint().setStrikeThruText(false);
        findLeftViewHolder.moneyView.setVisibility(View.VISIBLE);
        //是否已购买
        if (boughtChecker.isPurchased(albums.get(position).getId())) {
            // Bought albums show the text 已购 instead of a price and hide the discount label, the
            // discounted price and the currency mark.
            findLeftViewHolder.priceView.setText("已购");
            findLeftViewHolder.discountNameView.setVisibility(View.GONE);
            findLeftViewHolder.discountPriceView.setVisibility(View.GONE);
            findLeftViewHolder.moneyView.setVisibility(View.GONE);
        } else {
            //处理折扣
            if (albums.get(position).getDiscount() == 1) {
                //原价
                findLeftViewHolder.priceView.setText(decimalFormat.format(albums.get(position).getPrice()));
                // A discount of exactly 1 means full price: only the price shows, with the
                // currency mark in the accent colour and both discount views hidden.
                findLeftViewHolder.discountNameView.setVisibility(View.GONE);
                findLeftViewHolder.discountPriceView.setVisibility(View.GONE);
                findLeftViewHolder.moneyView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                //折扣价和原价
                String priceStr = decimalFormat.format(albums.get(position).getPrice());
                findLeftViewHolder.priceView.setText(priceStr);
                findLeftViewHolder.priceView.setTextColor(Color.GRAY);
                // Adds the strike-through flag to the paint's existing flags so other paint
                // settings stay. The reset before the purchase check clears it again when the row
                // is rebound.
                findLeftViewHolder.priceView.getPaint().setFlags(findLeftViewHolder.priceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                findLeftViewHolder.discountNameView.setVisibility(View.VISIBLE);
                findLeftViewHolder.discountPriceView.setVisibility(View.VISIBLE);
                findLeftViewHolder.moneyView.setTextColor(context.getResources().getColor(R.color.discount_color));
                // The discounted price is price times discount, formatted the same way and shown
                // after a slash. For example, a price of 20 with a discount of 0.8 shows 20 struck
                // through and /16.
                findLeftViewHolder.discountPriceView.setText("/" +
                        decimalFormat.format(albums.get(position).getPrice() * albums.get(position).getDiscount()));
            }
        }

        // Each bind replaces the row's click listener, so the captured position matches the data
        // bound here.
        findLeftViewHolder.layout.setOnClickListener(view -> openAlbumDetails(position, view));
    }

    /**
     * Looks up the album when the tap happens, so the id sent under the key "id" belongs to
     * whatever album is at the captured position at that time.
     */
    private void openAlbumDetails(int position, View view) {
        Intent intent = new Intent(context, AlbumDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", albums.get(position).getId());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * Caches the row's views, and the LinearLayout ll_find_left is the tap target.
     */
    public class FindLeftViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView nameView, scoreView, commentCountView;
        private RatingStarView ratingBar;
        private TextView priceView, discountPriceView, moneyView, discountNameView;
        private LinearLayout layout;

        public FindLeftViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_find_left);
            coverView = itemView.findViewById(R.id.img_find_left);
            nameView = itemView.findViewById(R.id.txt_find_left_name);
            scoreView = itemView.findViewById(R.id.txt_find_left_scroe);
            commentCountView = itemView.findViewById(R.id.txt_find_left_comment_count);
            ratingBar = itemView.findViewById(R.id.find_left_rating_bar);
            priceView = itemView.findViewById(R.id.find_left_price);
            discountPriceView = itemView.findViewById(R.id.find_left_discount_price);
            moneyView = itemView.findViewById(R.id.find_left_money);
            discountNameView = itemView.findViewById(R.id.txt_discount_name);
        }
    }
}
