/*
 * Serves one ImageView page per banner, each loaded with Picasso from the banner's advContent. A
 * page-change listener, added to the ViewPager in the constructor, keeps selectedPosition current
 * and forwards each selection to the optional listener. After setBanners, the caller must call
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is then rebuilt.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import vip.shishuo.model.BannerBean;

/**
 * Pages of invitation posters (each banner's advContent image); keeps the selected page in
 * selectedPosition and reports it to the listener.
 */
public class BannerAdapter extends PagerAdapter {
    /**
     * Updated only by onPageSelected, so it stays 0 until the user or code first changes page.
     */
    public int selectedPosition;
    private Context context;
    private List<BannerBean> banners;
    private OnPositionChangeListener listener;
    private int userId;

    public interface OnPositionChangeListener {
        void onPositionChange(int position);
    }

    /**
     * The listener is added here, so each adapter registers itself on the pager passed in exactly
     * once.
     */
    public BannerAdapter(Context context, ViewPager viewPager) {
        this.context = context;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                if (listener != null) {
                    listener.onPositionChange(position);
                }
            }
        });
    }

    public void setBanners(List<BannerBean> banners) {
        this.banners = banners;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // With no list set, the pager has zero pages and never calls instantiateItem.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso fills the image asynchronously, so the page can appear blank until the load
        // finishes.
        Picasso.with(context).load(banners.get(position).getAdvContent()).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so a
        // new banner list replaces all the old views.
        return POSITION_NONE;
    }
}
