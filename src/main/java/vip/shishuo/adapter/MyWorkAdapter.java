/*
 * Binds a list of SdGoodAlbum entries to item_my_work rows in a RecyclerView, showing each album's
 * name, formatted update time, episode count and a cover thumbnail. The list passed to the
 * constructor is held as-is and read on every bind, so its size drives getItemCount. Taps on a row
 * and on its upload, edit and delete views all go to one ItemClickListener given through
 * setOnItemClickListener. That listener can be set or replaced at any time, because it is read
 * only when a click happens.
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

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.MyWorkViewHolder> {

    /**
     * Optional; while it is null, taps on rows and their action views do nothing.
     */
    private ItemClickListener itemClickListener;
    private Context context;
    private List<SdGoodAlbum> works;

    public MyWorkAdapter(Context context, List<SdGoodAlbum> works){
        this.context = context;
        this.works = works;
    }

    @Override
    public MyWorkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_my_work,viewGroup,false);
        return new MyWorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyWorkViewHolder viewHolder, int i) {
        viewHolder.nameView.setText(works.get(i).getName());
        // The updateTime string resource is used as a format pattern, with the album's formatted
        // update time as its argument.
        viewHolder.updateTimeView.setText(String.format(context.getResources().getString(R.string.updateTime),works.get(i).getUpdateTimeFormat()));
        // The count is followed by "集", so a count of 12 shows as "12集"; the next step loads the
        // cover with a 60dp by 60dp thumbnail suffix, converted to pixels.
        viewHolder.goodsCountView.setText(works.get(i).getGoodsCount()+"集");

        //显示封面
        Picasso.with(context).load(works.get(i).getCover()+CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(60),DensityUtil.dp2px(60)))
                .placeholder(R.mipmap.img_80).into(viewHolder.coverView);

        // One listener is shared by the row and its upload, edit and delete views; the callback
        // gets the clicked View, so the receiver tells the actions apart by view, along with the
        // bound position i.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v,i);
            }
        };

        viewHolder.itemView.setOnClickListener(onClickListener);
        viewHolder.uploadView.setOnClickListener(onClickListener);
        viewHolder.editView.setOnClickListener(onClickListener);
        viewHolder.deleteView.setOnClickListener(onClickListener);

    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public class MyWorkViewHolder extends RecyclerView.ViewHolder{

        private TextView nameView,updateTimeView,goodsCountView,uploadView,editView,deleteView;
        private ImageView coverView;

        /**
         * Views are looked up once per holder, so binding only sets text, images and listeners.
         */
        public MyWorkViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_work_name);
            updateTimeView = itemView.findViewById(R.id.txt_update_time);
            goodsCountView = itemView.findViewById(R.id.txt_work_goods_count);
            coverView = itemView.findViewById(R.id.img_work_album_cover);

            deleteView = itemView.findViewById(R.id.txt_album_delete);
            editView = itemView.findViewById(R.id.txt_album_edit);
            uploadView = itemView.findViewById(R.id.txt_album_upload);
        }
    }
}
