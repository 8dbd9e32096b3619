/*
 * Shows the user's purchased albums. Each row has a cover thumbnail, the name, a brief, a learner
 * count and an episode count. Callers fill the adapter with setAlbums and may then append pages
 * with addAlbums, and each call makes the RecyclerView rebind every row. Binding reads the album
 * at the row's position, loads the cover through Picasso and makes the start button and the whole
 * row open AlbumDetailsActivity for that album.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.model.SdGoodAlbum;

public class MyBuyAdapter extends RecyclerView.Adapter<MyBuyAdapter.MyBuyViewHolder>{

    private Context context;
    /**
     * Starts null, so getItemCount reports 0 until setAlbums supplies a list. The adapter holds
     * the caller's list itself, so later appends change that same list.
     */
    private List<SdGoodAlbum> albums;

    public MyBuyAdapter(Context context){
        this.context = context;
    }

    /**
     * A null argument is ignored, and the current list and rows stay as they were.
     */
    public void setAlbums(List<SdGoodAlbum> albums){
        if(albums != null){
            this.albums = albums;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in place to the list given to setAlbums. setAlbums must have run first with a
     * non-null list, because this field starts null and addAll is called on it.
     */
    public void addAlbums(List<SdGoodAlbum> albums){
        if(albums != null){
            this.albums.addAll(albums);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MyBuyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_buy, parent, false);
        return new MyBuyViewHolder(view);
    }

    public class MyBuyViewHolder extends RecyclerView.ViewHolder{

        private ImageView coverImage;
        private TextView name;
        private TextView brief;
        private TextView count;
        private TextView contentCount;
        private Button startStudyButton;

        public MyBuyViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView)itemView.findViewById(R.id.img_my_buy);
            name = (TextView)itemView.findViewById(R.id.txt_my_buy_name);
            brief = (TextView)itemView.findViewById(R.id.txt_my_buy_brief);
            count = (TextView)itemView.findViewById(R.id.txt_my_buy_count);
            contentCount = (TextView) itemView.findViewById(R.id.txt_my_buy_content_count);
            startStudyButton = (Button)itemView.findViewById(R.id.btn_my_buy_start_study);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyBuyViewHolder holder, final int position) {
        final Picasso imageLoader = Picasso.with(context);

        //处理封面  加载图片 设置图标宽高
        String coverUrl =albums.get(position).getCover()+ CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(60),DensityUtil.dp2px(60));
        // The cover URL is the album cover plus a thumbnail suffix for a 60 dp square converted to
        // pixels, e.g. 120 by 120 on a density-2 screen. The placeholder stays until Picasso
        // finishes loading.
        imageLoader.load(coverUrl).placeholder(R.mipmap.img_80).into(holder.coverImage);
        holder.name.setText(albums.get(position).getName());
        holder.brief.setText(albums.get(position).getBrief());

        // The buy count goes through formatPlayCount and gets a fixed label. The episode count
        // below is wrapped as 共N集, e.g. 12 gives 共12集.
        String buyCount = CommonUtils.formatPlayCount(albums.get(position).getBuyCount()) + "人已学习";
        holder.count.setText(buyCount);
        Log.i("-------s:", buyCount);
        String goodCount = "共" + albums.get(position).getGoodsCount() + "集";
        Log.i("-------count:", goodCount);
        holder.contentCount.setText(goodCount);

        // The start button and the row click do the same thing: they put the album id as an int
        // under "id" in a Bundle for AlbumDetailsActivity. Both read the album through the
        // position captured at bind time.
        holder.startStudyButton.setOnClickListener(v -> {
            Intent intent = new Intent(context, AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", albums.get(position).getId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        });

        //item点击监听
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", albums.get(position).getId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return albums == null?0:albums.size();
    }


}
