package vip.shishuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

/** PLACEHOLDER (Home's ScrollBanner). */
public class ScrollBanner extends LinearLayout {
    public ScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNetworkImages(List<String> l) {
    }

    public void setNetworkImagesUrls(List<String> l) {
    }

    public void setNetworkImagesTitles(List<String> l) {
    }

    public void setupBanner(Context context) {
    }

    public void startTurning() {
    }

    public void stopTurning() {
    }
}
