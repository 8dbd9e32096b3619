/*
 * Carousel for the boutique section that sizes its banner to 30% of the screen height and pages
 * through five built-in image URLs, showing a toast with the tapped page index. Pages are drawn by
 * BannerImageHolder, and two mipmap images make up the right-aligned page indicator.
 */
package vip.shishuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.Arrays;
import java.util.List;

import unnamed.BannerImageHolder;

import vip.shishuo.R;

// 精品轮播图
public class BoutiqueBanner extends LinearLayout
{
    private ConvenientBanner banner;
    private List<String> imageUrls;
    /**
     * Wrapped by Arrays.asList in initBanner, giving a fixed-size list that shares this array.
     */
    private String[] defaultUrls = {
            "http://attach.bbs.miui.com/forum/month_1012/101203122706c89249c8f58fcc.jpg",
            "http://bbsdown10.cnmo.com/attachments/201308/06/091441rn5ww131m0gj55r0.jpg",
            "http://attach.bbs.miui.com/forum/201604/05/001754vp6j0vmcj49f0evc.jpg.thumb.jpg",
            "http://attach.bbs.miui.com/forum/201604/05/100838d2b99k6ihk32a36a.jpg.thumb.jpg",
            "http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg"
    };

    public BoutiqueBanner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public BoutiqueBanner(Context context)
    {
        this(context, null);
    }

    /**
     * Reached from the one-argument constructor with null attributes; inflates the shared banner
     * layout, finds the carousel and configures it.
     */
    public BoutiqueBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        banner = (ConvenientBanner) findViewById(R.id.bannerView);
        initBanner(context);
    }

    public void initBanner(Context context)
    {
        // Three tenths of the screen height, e.g. 2000 px gives 600 px; a null context gives 0.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getScreenHeight(context) * 3 / 10);
        this.banner.setLayoutParams(layoutParams);

        imageUrls = Arrays.asList(defaultUrls);

        // The factory creates one BannerImageHolder per page; the remaining chained calls set the
        // indicator images, their alignment and the tap handler.
        banner.setPages(
                new CBViewHolderCreator()
                {
                    @Override
                    public Object createHolder()
                    {
                        return new BannerImageHolder();
                    }
                }, imageUrls)
                .setPageIndicator(new int[]{R.mipmap.ad_point_n, R.mipmap.ad_point_h})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(int position)
                    {
                        Toast.makeText(getContext(), "position=" + position, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 获得屏幕高度
    public static int getScreenHeight(Context context)
    {
        // Returns 0 rather than failing when no context is given.
        if (context == null)
        {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }
}
