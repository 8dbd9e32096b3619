/*
 * Stretches a header view when the user drags down while scrolled to the top, and animates it back
 * on release. Without setZoomView, onFinishInflate picks the first child of the content view. On
 * the first touch with a measured size, onTouchEvent caches the header's natural size. It then
 * turns the drag distance into extra width, and setZoom resizes and centers the header up to a
 * width cap. Scroll changes are forwarded to an optional listener.
 */
package vip.shishuo.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

//可缩放头部的MyScrollView
public class HeadZoomMyScrollView extends MyScrollView {

    /**
     * downY is the drag origin; it is moved to the current touch on every move while not yet
     * zooming at the top.
     */
    private float downY = 0, scaleRatio;
    /**
     * Natural header size; 0 means not yet measured, and once set it is not read again.
     */
    private int zoomViewWidth = 0, zoomViewHeight = 0;
    private boolean zooming = false;

    /**
     * maxScaleTimes caps width over natural width; replyRatio gives milliseconds of restore per
     * pixel of extra width.
     */
    private float maxScaleTimes, replyRatio;
    private View zoomView;
    private HeadScrollListener onHeadScrollListener;

    public HeadZoomMyScrollView(Context context) {
        super(context);
        scaleRatio = 0.4f;
        maxScaleTimes = 2f;
        replyRatio = 0.5f;
    }

    public HeadZoomMyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleRatio = 0.4f;
        maxScaleTimes = 2f;
        replyRatio = 0.5f;
    }

    public HeadZoomMyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleRatio = 0.4f;
        maxScaleTimes = 2f;
        replyRatio = 0.5f;
    }

    public void setZoomView(View view) {
        this.zoomView = view;
    }

    public void setScaleRatio(float ratio) {
        this.scaleRatio = ratio;
    }

    public void setMaxScaleTimes(int times) {
        this.maxScaleTimes = times;
    }

    public void setReplyRatio(float ratio) {
        this.replyRatio = ratio;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The default applies only when the single child is a ViewGroup with children and no zoom
        // view was set before inflation finished.
        if (getChildAt(0) != null) {
            if (getChildAt(0) instanceof ViewGroup) {
                if (zoomView == null) {
                    ViewGroup viewGroup = (ViewGroup) getChildAt(0);
                    if (viewGroup.getChildCount() > 0) {
                        zoomView = viewGroup.getChildAt(0);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Read lazily because layout has not happened at inflation time.
        if (zoomView != null && (zoomViewWidth <= 0 || zoomViewHeight <= 0)) {
            zoomViewWidth = zoomView.getMeasuredWidth();
            zoomViewHeight = zoomView.getMeasuredHeight();
        }
        if (zoomView == null || zoomViewWidth <= 0 || zoomViewHeight <= 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The first move at scrollY 0 gives 0 extra width, and the stretch grows from
                // there; moves while scrolled down go to normal scrolling.
                if (!zooming) {
                    if (getScrollY() == 0) {
                        downY = ev.getY();
                    } else {
                        break;
                    }
                }
                // For example, dragging 100 px down at ratio 0.4 gives 40 px of extra width; an
                // upward drag gives a negative value and falls through to scrolling.
                int extraWidth = (int) ((ev.getY() - downY) * scaleRatio);
                if (extraWidth < 0) {
                    break;
                }
                zooming = true;
                setZoom(extraWidth);
                // The move is consumed so the view does not scroll while the header stretches.
                return true;
            case MotionEvent.ACTION_UP:
                zooming = false;
                animateRestore();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setZoom(float extraWidth) {
        // With width 1000 and cap 2, any extra above 1000 returns early and leaves the previous
        // size in place.
        if ((float) ((zoomViewWidth + extraWidth) / (zoomViewWidth * 1.0)) > maxScaleTimes) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = zoomView.getLayoutParams();
        layoutParams.width = (int) (zoomViewWidth + extraWidth);
        // Height scales by the same ratio, so 1000×600 with 200 extra becomes 1200×720; the
        // negative left margin of half the extra (-100) keeps it centered, and the header's layout
        // params must be MarginLayoutParams.
        layoutParams.height = (int) (zoomViewHeight * ((zoomViewWidth + extraWidth) / zoomViewWidth));
        ((MarginLayoutParams) layoutParams).setMargins(-(layoutParams.width - zoomViewWidth) / 2, 0, 0, 0);
        zoomView.setLayoutParams(layoutParams);
    }

    private void animateRestore() {

        // The current extra width animates back to 0 over extra ×
        // replyRatio ms, e.g. 200 px at 0.5 takes 100 ms. When not zoomed, the duration is 0.
        float extraWidth = zoomView.getMeasuredWidth() - zoomViewWidth;
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(extraWidth, 0).setDuration((long) (extraWidth * replyRatio));
        // Each frame resizes through setZoom, so the same width cap applies while shrinking.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll offset change is passed on with both the new and old positions.
        if (onHeadScrollListener != null) {
            onHeadScrollListener.onHeadScroll(l, t, oldl, oldt);
        }
    }

    public void setOnHeadScrollListener(HeadScrollListener onHeadScrollListener) {
        this.onHeadScrollListener = onHeadScrollListener;
    }

    public interface HeadScrollListener {
        void onHeadScroll(int l, int t, int oldl, int oldt);
    }
}
