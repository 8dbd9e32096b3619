/*
 * Sizes the pager's height to the current page's content instead of filling the parent. The pager
 * measures once, measures the current fragment's view with no height limit, then measures again
 * with that exact height. The adapter's items must be Fragments.
 */
package vip.shishuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

//包涵Fargment的View，对于小屏的内容即Album专辑的Tab,自适应提供的内容的自适应大小显示解决方案
public class WrapContentHeightViewPagerForAlbum extends ViewPager {

    public WrapContentHeightViewPagerForAlbum(Context context) {
        super(context);
    }

    public WrapContentHeightViewPagerForAlbum(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int index = getCurrentItem();
        // The pager's own pass first adds the pages, so instantiateItem below finds the page
        // instead of adding it a second time ("Fragment already added").
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getAdapter() != null) {
            // Returns the page fragment already added by the first pass; the cast assumes a
            // fragment-based adapter.
            Fragment fragment = (Fragment) getAdapter().instantiateItem(this, index);
            View view = fragment.getView();
            int height = 0;
            if (view != null) {
                // An unspecified height lets the page report its full content height; with no view
                // yet, the pager gets height 0.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
