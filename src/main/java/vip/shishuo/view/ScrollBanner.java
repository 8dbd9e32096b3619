/*
 * A horizontal image carousel that loads its layout, sizes the inner ConvenientBanner to three
 * tenths of the screen height and pages through networkImages. Callers supply images, titles and
 * links through the setters, then call setupBanner, then startTurning and stopTurning. A tap on a
 * page reads the title and link at that position and opens either an album screen or a web page,
 * so the three lists are expected to line up by index.
 */
package vip.shishuo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

import unnamed.BannerImageHolder;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.activity.WebViewActivity;

public class ScrollBanner extends LinearLayout {
	private ConvenientBanner banner;
	private List<String> networkImages;
	private List<String> networkUrls;
	private List<String> networkTitles;
	
    /**
     * A null list is ignored, so the list set before, if any, is kept; the same holds for the two
     * setters below.
     */
    public void setNetworkImages(List<String> dataList) {
		if (dataList!=null) {
			networkImages=dataList;
		}
	};  
	public void setNetworkImagesUrls(List<String> urls) {
		if (urls!=null) {
			networkUrls=urls;
		}
	}
	
	public void setNetworkImagesTitles(List<String> titles) {
		if (titles!=null) {
			networkTitles=titles;
		}
	}
    
    public ScrollBanner(Context context) {
        this(context, null);
    }

    public ScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root and attach set to true puts the layout inside this view, so
        // findViewById below can find the banner.
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        banner=(ConvenientBanner)findViewById(R.id.bannerView);
    }

    public  ScrollBanner(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setupBanner(final Context context){
    	
    	// The context must be an Activity, or this cast throws ClassCastException.
    	final Activity activity=(Activity)context;
    	// Multiplying before dividing keeps precision: a 1920 pixel screen gives 1920*3 = 5760,
    	// then 5760/10 = 576 pixels tall.
    	LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,  
                getScreenHeight(context)*3/10);
        banner.setLayoutParams(lp);

        banner.setPages(
                new CBViewHolderCreator<BannerImageHolder>() {
                    @Override
                    public BannerImageHolder createHolder() {
                        return new BannerImageHolder();
                    }
                }, networkImages)
                //点为默认样式
                .setPageIndicator(new int[]{R.mipmap.ad_point_n, R.mipmap.ad_point_h})
                //指示器居右
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

        banner.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				String title=networkTitles.get(position);
				String url=networkUrls.get(position);
				
				// A page with a null or empty title or link opens nothing.
				if (title==null||title.equals("")||url==null||url.trim().equals("")) {
					return;
				}
				
				// short numbers are album ids, other values are web addresses
				if (url.matches("\\d{1,3}")) {
					Intent intent=new Intent(activity,AlbumDetailsActivity.class);
					intent.putExtra("name", title);
					intent.putExtra("url", url);
					Bundle bundle=new Bundle();
					int albumId=Integer.valueOf(url);
					bundle.putInt("id", albumId);
					intent.putExtras(bundle);
					context.startActivity(intent);					
				}else {
					Intent intent=new Intent(activity,WebViewActivity.class);
					intent.putExtra("name", title);
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
			}
		});

    }
    
    /**
     * Pages advance every 3000 milliseconds until stopTurning is called.
     */
    public void startTurning(){
        //开始自动翻页
        banner.startTurning(3000);
    }
    
    public void stopTurning(){
    	 //停止翻页
        banner.stopTurning();
    }
    
    public static int getScreenHeight(Context context) {
		// A null context yields a height of 0, which would make setupBanner size the banner to
		// zero height.
		if (context == null) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

}
