/*
 * Carousel that sizes its banner to 30% of the screen height and pages through five built-in image
 * URLs, showing a toast with the tapped page index. Each page is drawn by a BannerImageHolder, and
 * two mipmap images form the page indicator aligned to the right.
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

/**
 * 轮播图
 */
public class AudioBanner extends LinearLayout
{
    private ConvenientBanner banner;
    private List<String> imageUrls;
    /**
     * The built-in image list; initBanner wraps it with Arrays.asList, so the resulting list is
     * fixed-size and backed by this array.
     */
    private String[] defaultUrls = {
            "http://attach.bbs.miui.com/forum/month_1012/101203122706c89249c8f58fcc.jpg",
            "http://bbsdown10.cnmo.com/attachments/201308/06/091441rn5ww131m0gj55r0.jpg",
            "http://attach.bbs.miui.com/forum/201604/05/001754vp6j0vmcj49f0evc.jpg.thumb.jpg",
            "http://attach.bbs.miui.com/forum/201604/05/100838d2b99k6ihk32a36a.jpg.thumb.jpg",
            "http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg"
    };

    public AudioBanner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public AudioBanner(Context context)
    {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attributes; this is where the layout
     * is inflated, the banner found and then configured.
     */
    public AudioBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        banner = (ConvenientBanner) findViewById(R.id.bannerView);
        initBanner(context);
    }

    public void initBanner(Context context)
    {
        // Height is three tenths of the screen height, e.g. 1920 px gives 576 px; a null context
        // yields 0 and so a banner of zero height.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getScreenHeight(context) * 3 / 10);
        this.banner.setLayoutParams(layoutParams);

        imageUrls = Arrays.asList(defaultUrls);

        // setPages hands each URL to a holder made by the factory below; the chained calls then
        // set the two indicator images, their alignment and the tap handler on the same banner.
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
        // Reads heightPixels from the application context's display metrics, which reflect the
        // current orientation.
        if (context == null)
        {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }
}
