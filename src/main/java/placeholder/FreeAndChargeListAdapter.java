package vip.shishuo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vip.shishuo.model.SdGoodAlbum;

/** PLACEHOLDER (Home's FreeAndChargeListAdapter): one TextView per album name. */
public class FreeAndChargeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SdGoodAlbum> albums;

    public FreeAndChargeListAdapter(Context context, List<SdGoodAlbum> albums) {
        this.albums = albums;
    }

    public void setAlbums(List<SdGoodAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void addAlbums(List<SdGoodAlbum> albums) {
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(albums.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }
}
