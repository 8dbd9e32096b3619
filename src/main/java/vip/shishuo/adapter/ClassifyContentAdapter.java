/*
 * Lists the albums of a category. Each row shows the owner's avatar, user name, price and
 * subscriber count, and the first three rows also show a rank badge. Tapping a row opens
 * AlbumDetailsActivity with the album id in the extras under the key "id". The list is kept by
 * reference and read again on every bind and every click.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.view.ImageViewPlus;

/** 分类界面的分类内容 */
public class ClassifyContentAdapter extends RecyclerView.Adapter<ClassifyContentAdapter.ContentViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows and nothing is bound.
     */
    private List<SdGoodAlbum> contents;
    private Context context;

    public ClassifyContentAdapter(Context context, List<SdGoodAlbum> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_classify_content, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ContentViewHolder contentViewHolder, final int position) {
        // The click reads contents when the tap happens, using the position captured at bind time,
        // so the id sent belongs to whatever album sits at that index then.
        contentViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", contents.get(position).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //设置头像
        Picasso.with(context).load(contents.get(position).getAvatar() + CommonUtils.buildThumbnailUrl(100, 100))
                .error(R.mipmap.my_head_default).placeholder(R.mipmap.my_head_default).into(contentViewHolder.coverView);
        contentViewHolder.userNameView.setText(contents.get(position).getUserName());
        // The 0.## pattern drops trailing zeros, so 12.5 shows as 12.5 and 12.0 as 12, followed by
        // the boutique_money string.
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        contentViewHolder.priceView.setText(decimalFormat.format(contents.get(position).getPrice())
                + context.getResources().getString(R.string.boutique_money));
        // Concatenating with an empty string turns the count into text, because passing a bare int
        // to setText would be read as a string resource id.
        contentViewHolder.subCountView.setText(contents.get(position).getSubCount() + "");
        // Only rows 0, 1 and 2 get a badge, numbered from 1, so position 0 shows rank 1. Other
        // rows use INVISIBLE, which keeps the badge's space, and a recycled row that showed a
        // badge is hidden again.
        if (position < 3) {
            contentViewHolder.hotView.setText(String.format(context.getResources().getString(R.string.number_hot), position + 1));
            contentViewHolder.hotView.setVisibility(View.VISIBLE);
        } else {
            contentViewHolder.hotView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (contents == null || contents.size() == 0) {
            return 0;
        } else {
            return contents.size();
        }
    }

    /**
     * Holds the row's views, found once at inflation. The tap target is rl_classify_content rather
     * than the whole itemView.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView userNameView, contentTypeView, priceView, subCountView, hotView;
        private ImageViewPlus coverView;
        private RelativeLayout contentLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            userNameView = itemView.findViewById(R.id.txt_userName);
            coverView = itemView.findViewById(R.id.img_classify_plus);
            contentTypeView = itemView.findViewById(R.id.txt_content_type);
            priceView = itemView.findViewById(R.id.txt_price);
            subCountView = itemView.findViewById(R.id.txt_subCount);
            hotView = itemView.findViewById(R.id.txt_classify_hot);
            contentLayout = itemView.findViewById(R.id.rl_classify_content);
        }
    }
}
