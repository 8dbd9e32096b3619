/*
 * Home-page header that combines an image carousel with five category entries. Callers supply
 * image URLs, link targets and link titles through the three setters and then call setupBanner;
 * startAutoPlay and stopAutoPlay control automatic paging. Tapping a page opens either an album
 * screen or a web page depending on the link's form, and tapping a category opens HomeHotActivity
 * with that category's title, type code and request URL.
 */
package vip.shishuo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

import unnamed.BannerImageHolder;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.activity.HomeHotActivity;
import vip.shishuo.activity.WebViewActivity;

/**
 * 首页轮播图及分类入口
 */
public class HotBanner extends LinearLayout implements View.OnClickListener
{
    private ConvenientBanner banner;
    /**
     * Set only by the two-argument constructor; setupBanner and both click handlers use it to size
     * the banner and start activities.
     */
    private Context context;
    /**
     * The three lists are read by position: page i shows imageUrls[i] and, when tapped, uses
     * linkUrls[i] and linkTitles[i], so both link lists must be at least as long as the image
     * list.
     */
    private List<String> imageUrls;
    private List<String> linkUrls;
    private List<String> linkTitles;

    public HotBanner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public HotBanner(Context context)
    {
        this(context, null);
    }

    /**
     * Inflates the layout, finds the carousel and routes taps on all five category labels to this
     * view's onClick.
     */
    public HotBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_home_banner, this, true);
        banner = (ConvenientBanner) findViewById(R.id.cycleView);

        TextView txt_home_hot = (TextView) findViewById(R.id.txt_home_hot);
        TextView txt_home_bigshot = (TextView) findViewById(R.id.txt_home_bigshot);
        TextView txt_home_live = (TextView) findViewById(R.id.txt_home_live);
        TextView txt_home_audio = (TextView) findViewById(R.id.txt_home_audio);
        TextView txt_home_video = (TextView) findViewById(R.id.txt_home_video);

        txt_home_hot.setOnClickListener(this);
        txt_home_bigshot.setOnClickListener(this);
        txt_home_live.setOnClickListener(this);
        txt_home_audio.setOnClickListener(this);
        txt_home_video.setOnClickListener(this);
    }

    /**
     * Only stores the list reference; nothing is shown until setupBanner runs.
     */
    public void setNetworkImages(List<String> imgIds)
    {
        this.imageUrls = imgIds;
    }

    public void setNetworkUrls(List<String> linkUrls)
    {
        this.linkUrls = linkUrls;
    }

    public void setNetworkTitles(List<String> linkTitles)
    {
        this.linkTitles = linkTitles;
    }

    /**
     * Must run after the three setters, since it passes imageUrls to the carousel and the tap
     * handler reads the two link lists by position.
     */
    public void setupBanner()
    {
        // Three tenths of the screen height, e.g. 1920 px gives 576 px.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getScreenHeight(context) * 3 / 10);
        this.banner.setLayoutParams(layoutParams);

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
                        // Both lookups use the tapped index; a null or blank url makes the tap do
                        // nothing.
                        String url = linkUrls.get(position);
                        String title = linkTitles.get(position);
                        if (url == null || "".equals(url.trim()))
                        {
                        } else
                        {
                            // 短链接视为专辑id，否则按网页打开
                            if (url.matches("\\d{1,3}"))
                            {
                                // A link of 1 to 3 digits is parsed as an integer album id, so
                                // "42" opens album 42. Other links open in WebViewActivity with
                                // the matching title.
                                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                // Integer.valueOf cannot fail here because the pattern admits only
                                // one to three digits, so the largest id is 999.
                                bundle.putInt("id", Integer.valueOf(url));
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            } else
                            {
                                // Because of the three-digit limit, a link such as "1234" is
                                // treated as a web address rather than an album id; the extras
                                // keys are "name" and "url".
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("name", title);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * 开始自动翻页
     */
    public void startAutoPlay()
    {
        // The argument is the paging interval in milliseconds, so pages turn every 3 seconds until
        // stopAutoPlay.
        banner.startTurning(3000);
    }

    /**
     * 停止自动翻页.
     */
    public void stopAutoPlay()
    {
        banner.stopTurning();
    }

    /**
     * Same calculation as the other banners, kept private here; a null context gives 0.
     */
    private int getScreenHeight(Context context)
    {
        if (context == null)
        {
            return 0;
        }

        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onClick(View v)
    {
        // All five entries send the same request URL to HomeHotActivity, so only titleName and the
        // type code "1" to "5" differ between them; a view with any other id is ignored.
        switch (v.getId())
        {
            case R.id.txt_home_hot:
                Intent intent1 = new Intent(context, HomeHotActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("titleName", "热门");
                bundle1.putString("type", "1");
                bundle1.putString("url", "http://app.example/project/api/getAlbumByType");
                intent1.putExtras(bundle1);
                context.startActivity(intent1);
                break;
            case R.id.txt_home_bigshot:
                Intent intent2 = new Intent(context, HomeHotActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("titleName", "大咖");
                bundle2.putString("type", "2");
                bundle2.putString("url", "http://app.example/project/api/getAlbumByType");
                intent2.putExtras(bundle2);
                context.startActivity(intent2);
                break;
            case R.id.txt_home_live:
                Intent intent3 = new Intent(context, HomeHotActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("titleName", "生活");
                bundle3.putString("type", "3");
                bundle3.putString("url", "http://app.example/project/api/getAlbumByType");
                intent3.putExtras(bundle3);
                context.startActivity(intent3);
                break;
            case R.id.txt_home_audio:
                Intent intent4 = new Intent(context, HomeHotActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString("titleName", "工作");
                bundle4.putString("type", "4");
                bundle4.putString("url", "http://app.example/project/api/getAlbumByType");
                intent4.putExtras(bundle4);
                context.startActivity(intent4);
                break;
            case R.id.txt_home_video:
                Intent intent5 = new Intent(context, HomeHotActivity.class);
                Bundle bundle5 = new Bundle();
                bundle5.putString("titleName", "艺术");
                bundle5.putString("type", "5");
                bundle5.putString("url", "http://app.example/project/api/getAlbumByType");
                intent5.putExtras(bundle5);
                context.startActivity(intent5);
                break;
        }
    }
}
