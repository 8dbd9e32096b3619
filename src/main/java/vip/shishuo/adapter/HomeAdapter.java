/*
 * Feeds a grouped home screen in which each SimpleCategoryModel becomes one group. Every group has
 * a header, and its album list supplies the children. Group 1 is drawn with the recommend layout
 * and binding; every other group uses the album layout. Only group 3 has a footer, and nothing is
 * bound into it. Album children get a price label decided by PurchaseDao, the price and the
 * discount factor. setCategories swaps the whole list and calls the base adapter's
 * notifyDataChanged.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.zanbozhiku.mylibrary.adapter.GroupedRecyclerViewAdapter;
import com.squareup.picasso.Picasso;
import com.zanbozhiku.mylibrary.holder.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.PurchaseDao;
import unnamed.SpanHighlighter;

import vip.shishuo.R;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SimpleCategoryModel;

public class HomeAdapter extends GroupedRecyclerViewAdapter {
    private Context context;
    /**
     * Group order fixes each group's role: groups 0 and 1 get special header text, group 1 gets
     * recommend rows, and group 3 gets the footer.
     */
    private List<SimpleCategoryModel> categories;

    private PurchaseDao purchaseDao;


    public HomeAdapter(Context context, List<SimpleCategoryModel> categories) {
        super(context);
        this.context = context;
        this.categories = categories;
        this.purchaseDao = new PurchaseDao(context);
    }

    public void setCategories(List<SimpleCategoryModel> categories) {
        this.categories = categories;
        this.notifyDataChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group has zero children when categories or its album list is null. groupPosition must
        // be inside the list.
        return (categories != null && categories.get(groupPosition).getAlbumList() != null) ? categories.get(groupPosition).getAlbumList().size() : 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // Only the fourth group gets a footer, so with fewer than four categories no footer is
        // shown.
        return groupPosition == 3;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        // Only group 1 gets the recommend layout, the group the child binder fills as recommend.
        if (groupPosition == 1) {
            return R.layout.item_home_recommend;//推荐
        } else {
            return R.layout.item_home_album;//热销
        }
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_home_theme;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.item_home_theme1;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        // Every group gets its title. Only groups 0 and 1 have a second text.
        holder.setText(R.id.txt_album_name, categories.get(groupPosition).getTitle());


        if (groupPosition == 0) {
            holder.setText(R.id.txt_album_name1,"更多>>");
        }else if(groupPosition == 1){
            // Shows the group's publish time followed by "更新".
            holder.setText(R.id.txt_album_name1,categories.get(groupPosition).getPublishTime() + "更新");
        } else {
            // Other groups set an empty string because header holders are reused across groups and
            // would otherwise keep old text.
            holder.setText(R.id.txt_album_name1, "");
        }

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        if (groupPosition == 1) {
            SdGoodAlbum sdGoodAlbum = categories.get(groupPosition).getAlbumList().get(childPosition);
            String userName = sdGoodAlbum.getUserName();
            String albumName = sdGoodAlbum.getName();
            String albumBrief = sdGoodAlbum.getBrief();
            // A null or blank user name shows only the album name. Otherwise the row reads "user |
            // album".
            holder.setText(R.id.txt_author_title, userName == null || "".equals(userName.trim()) ? albumName : userName + " | " +albumName);
            holder.setText(R.id.txt_sub_title, albumBrief);
            // Both cover branches append the thumbnail suffix for an 80dp by 112dp box to the
            // cover URL.
            Picasso.with(context).load(categories.get(groupPosition).getAlbumList().get(childPosition).getCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(80), DensityUtil.dp2px(112))).placeholder(R.mipmap.home_placeholder)
                    .into((ImageView) holder.get(R.id.img_recommend_cover));
        } else {//热销
            Picasso.with(context).load(categories.get(groupPosition).getAlbumList().get(childPosition).getCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(80), DensityUtil.dp2px(112))).placeholder(R.mipmap.home_placeholder)
                    .into((ImageView) holder.get(R.id.img_home_cover));
            holder.setText(R.id.home_name, categories.get(groupPosition).getAlbumList().get(childPosition).getName());
            holder.setText(R.id.home_user_name, categories.get(groupPosition).getAlbumList().get(childPosition).getUserName() + " | " + categories.get(groupPosition).getAlbumList().get(childPosition).getBrief());
            // Group 0 always shows the subscriber count. Other album groups show the update time
            // when the album's isShowUpdateTime is set, and the count otherwise.
            if (groupPosition == 0) {
                holder.setText(R.id.home_sub_count, categories.get(groupPosition).getAlbumList().get(childPosition).getSubCount() + "人订阅");
            } else {
                if(categories.get(groupPosition).getAlbumList().get(childPosition).isShowUpdateTime()){
                    holder.setText(R.id.home_sub_count, "更新" + ":" + categories.get(groupPosition).getAlbumList().get(childPosition).getUpdateTimeFormat());
                }else{
                    holder.setText(R.id.home_sub_count, categories.get(groupPosition).getAlbumList().get(childPosition).getSubCount() + "人订阅");
                }
            }

            DecimalFormat df = new DecimalFormat("0.##");

            holder.setText(R.id.home_play_count, CommonUtils.formatPlayCount(categories.get(groupPosition).getAlbumList().get(childPosition).getPayCount()));
            // PurchaseDao is queried on every bind, and a purchase replaces any price text.
            if(purchaseDao.isPurchased( categories.get(groupPosition).getAlbumList().get(childPosition).getId())){
                holder.setText(R.id.home_price, "已购买");
            } else {
                if(categories.get(groupPosition).getAlbumList().get(childPosition).getPrice() == 0){
                    holder.setText(R.id.home_price, "免费");
                } else {
                    // Only a factor of exactly 1 shows a single price followed by boutique_money.
                    // Otherwise the text is the original and discounted prices separated by a
                    // space, then boutique_money. SpanHighlighter receives the original price text
                    // and the color home_text_content. A price of 20 with a factor of 0.5 gives
                    // "20 10" before the money string.
                    if(categories.get(groupPosition).getAlbumList().get(childPosition).getDiscount() == 1){
                        holder.setText(R.id.home_price, df.format(categories.get(groupPosition).getAlbumList().get(childPosition).getPrice()) + context.getResources().getString(R.string.boutique_money));
                    }else{
                        ((TextView) holder.get(R.id.home_price)).setText( new SpanHighlighter(context, df.format(categories.get(groupPosition).getAlbumList().get(childPosition).getPrice()) + " " + df.format(categories.get(groupPosition).getAlbumList().get(childPosition).getPrice() * categories.get(groupPosition).getAlbumList().get(childPosition).getDiscount()) + context.getResources().getString(R.string.boutique_money),df.format(categories.get(groupPosition).getAlbumList().get(childPosition).getPrice()), R.color.home_text_content).applyStyledHighlight().getSpannable());
                    }
                }
            }
        }
    }

    /**
     * The footer of group 3 shows item_home_theme1 as inflated, with no data bound.
     */
    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }


}
