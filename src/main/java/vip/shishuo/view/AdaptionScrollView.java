/*
 * Scroll view whose height is capped at half the height of the hosting Activity's display, so
 * content shorter than that keeps its own height.
 */
package vip.shishuo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，高度最多为屏幕高度的一半.
 */
public class AdaptionScrollView extends ScrollView {
    /**
     * Kept so onMeasure can cast it to Activity; a context that is not an Activity makes that cast
     * throw inside the try.
     */
    private Context context;

    public AdaptionScrollView(Context context) {
        super(context);
        initContext(context);
    }

    public AdaptionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public AdaptionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int height = dm.heightPixels;
            // Replaces the parent's height spec with AT_MOST half the display height, e.g. a 1920
            // px display gives a limit of 960 px. On any exception the parent's original spec is
            // passed through unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height / 2,
                    MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
