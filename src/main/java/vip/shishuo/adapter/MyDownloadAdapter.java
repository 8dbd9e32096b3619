/*
 * Lists downloaded albums with a cover thumbnail, the name, a brief and how many of each album's
 * episodes are stored on the device. The stored count comes from a DownloadStore created with the
 * adapter. It is queried for the album id each time a row binds, so notifyDataSetChanged also
 * refreshes the counts. Tapping a row opens AlbumDetailsActivity, and tapping the download icon
 * opens DownloadInfoActivity for the same album.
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

import java.util.List;

import unnamed.CommonUtils;
import unnamed.DownloadStore;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.activity.DownloadInfoActivity;
import vip.shishuo.model.SdGoodAlbum;

public class MyDownloadAdapter extends RecyclerView.Adapter<MyDownloadAdapter.MyDownLoadViewHolder> {

    private Context context;
    /**
     * Must be non-null from the constructor on: addAlbums and getItemCount use it directly, and
     * setAlbums ignores null.
     */
    private List<SdGoodAlbum> albums;
    private DownloadStore downloadStore;

    public MyDownloadAdapter(Context context, List<SdGoodAlbum> albums){
        this.context =context;
        this.albums = albums;
        this.downloadStore = new DownloadStore(context);
    }

    public void setAlbums(List<SdGoodAlbum> albums){
        if(albums != null){
            this.albums = albums;
            notifyDataSetChanged();
        }
    }

    public void addAlbums(List<SdGoodAlbum> albums){
        if (albums != null){
            this.albums.addAll(albums);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MyDownLoadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_download, parent, false);
        return new MyDownLoadViewHolder(view);
    }

    public class MyDownLoadViewHolder extends RecyclerView.ViewHolder{
        private ImageView coverImage;
        private ImageView downloadIcon;
        private TextView name;
        private TextView brief;
        private TextView price;
        private MyDownLoadViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView)itemView.findViewById(R.id.img_my_buy);
            downloadIcon = (ImageView)itemView.findViewById(R.id.downicon);
            name = (TextView)itemView.findViewById(R.id.txt_my_buy_name);
            brief = (TextView) itemView.findViewById(R.id.txt_album_brief);
            price = (TextView) itemView.findViewById(R.id.txt_my_buy_price);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyDownLoadViewHolder holder, final int position) {
        final Picasso imageLoader = Picasso.with(context);
        //处理封面  加载图片 设置图标宽高
        String coverUrl =albums.get(position).getCover()+ CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(60),DensityUtil.dp2px(60));
        // Requests the same 60 dp square thumbnail suffix as the other album lists and shows
        // img_80 until loading ends.
        imageLoader.load(coverUrl).placeholder(R.mipmap.img_80).into(holder.coverImage);
        holder.name.setText(this.albums.get(position).getName());
        holder.brief.setText(this.albums.get(position).getBrief());
        // Read on every bind, and the label becomes 已下载:N集, e.g. 3 stored episodes give 已下载:3集.
        int count = downloadStore.getDownloadedCount(albums.get(position).getId());
        holder.price.setText("已下载:"+count+"集");

        //item点击监听
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, AlbumDetailsActivity.class);
            Bundle bundle = new Bundle();
            // AlbumDetailsActivity receives the id as an int inside a Bundle under "id".
            bundle.putInt("id", albums.get(position).getId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        });

        holder.downloadIcon.setOnClickListener(view -> {
            Intent intent = new Intent(context, DownloadInfoActivity.class);
            // Here the id is sent as a String extra, e.g. 42 becomes "42". DownloadInfoActivity
            // must therefore read "id" as a string, unlike the int sent on a row click.
            intent.putExtra("id",""+albums.get(position).getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
