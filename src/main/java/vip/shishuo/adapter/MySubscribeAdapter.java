/*
 * Lists albums the user has subscribed to. Each row has a cover thumbnail, the name, a brief, the
 * subscriber count, the episode count and the subscription date. The list comes from the
 * constructor and can be replaced with setAlbums or extended with addAlbums, and each change
 * rebinds every row. Clicks open AlbumDetailsActivity for the album, but only when they land on
 * the inner container layout.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.model.SdGoodAlbum;

public class MySubscribeAdapter extends RecyclerView.Adapter<MySubscribeAdapter.MySubscribeViewHodler> {

    private Context context;
    private List<SdGoodAlbum> albums;

    public MySubscribeAdapter(Context context, List<SdGoodAlbum> albums){
        this.context =context;
        this.albums = albums;
    }

    /**
     * Unlike the other setters, this one stores null as well; getItemCount then reports 0. Before
     * any addAlbums call, a non-null list must be set again.
     */
    public void setAlbums(List<SdGoodAlbum> albums){
        this.albums = albums;
        notifyDataSetChanged();
    }

    /**
     * Both the held list and the argument must be non-null. The new items are appended in place to
     * the held list.
     */
    public void addAlbums(List<SdGoodAlbum> albums){
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MySubscribeViewHodler onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_subscribe, viewGroup,false);
        return new MySubscribeViewHodler(view);
    }

    public class MySubscribeViewHodler extends RecyclerView.ViewHolder{
        private LinearLayout container;
        private ImageView cover;
        private TextView name;
        private TextView brief;
        private TextView subCount;
        private TextView goodsCount;
        private TextView time;

        public MySubscribeViewHodler(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_lecture);
            cover = (ImageView)itemView.findViewById(R.id.img_lecture_right);
            name = (TextView)itemView.findViewById(R.id.txt_lecture_right_name);
            brief = (TextView) itemView.findViewById(R.id.txt_lecture_right_brief);
            subCount = (TextView) itemView.findViewById(R.id.txt_subscribe_count);
            goodsCount = (TextView) itemView.findViewById(R.id.txt_lecture_right_album_count);
            time = (TextView) itemView.findViewById(R.id.txt_subscribe_time);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MySubscribeViewHodler mySubscribeViewHodler, int position) {
        // Uses img_120 as the placeholder, while the thumbnail request is still a 60 dp square,
        // e.g. 120 px on a density-2 screen.
        Picasso.with(context).load(albums.get(position).getCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(60),DensityUtil.dp2px(60))).placeholder(R.mipmap.img_120).into(mySubscribeViewHodler.cover);
        mySubscribeViewHodler.name.setText(albums.get(position).getName());
        mySubscribeViewHodler.brief.setText(albums.get(position).getBrief());
        // The subscriber count goes through formatPlayCount, and the episode count gets a 集
        // suffix, e.g. 8 shows as 8集.
        mySubscribeViewHodler.subCount.setText(CommonUtils.formatPlayCount(albums.get(position).getSubCount()));
        mySubscribeViewHodler.goodsCount.setText(albums.get(position).getGoodsCount() + "集");
        // getCreateTime is cast to long before formatDate, and the date is wrapped as 于…订阅.
        String timeStr = CommonUtils.formatDate((long) albums.get(position).getCreateTime());
        mySubscribeViewHodler.time.setText("于"+timeStr+"订阅");

        // The listener sits on the container found as ll_lecture, not on itemView.
        mySubscribeViewHodler.container.setOnClickListener(v ->{
            openAlbumDetails(position, v);
        });
    }

    private void openAlbumDetails(int position, View v) {
        Intent intent = new Intent(context, AlbumDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", albums.get(position).getId());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Covers a null list from the constructor or from setAlbums, as well as an empty one.
        return (albums == null || albums.size() == 0)?0:albums.size();
    }
}
