/*
 * Lets header and footer views be attached to a RecyclerView. Whenever either list is non-empty,
 * the adapter is wrapped in a WrapAdapter together with both lists before it reaches RecyclerView.
 */
package vip.shishuo.lecture.RecycleViewWithHead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import unnamed.WrapAdapter;

/*
 * 功能: 在RecyclerView中添加Header View
 */
public class WrapRecyclerView extends RecyclerView {
    /**
     * Holds what was last handed to RecyclerView, which is the WrapAdapter when wrapping happened
     * rather than the caller's adapter.
     */
    private Adapter originalAdapter;
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        // Clearing first means each call replaces the previous header. If an unwrapped adapter is
        // already set it is wrapped now; otherwise setAdapter does the wrapping.
        headerViews.clear();
        headerViews.add(view);
        if (originalAdapter != null && !(originalAdapter instanceof WrapAdapter)) {
            originalAdapter = new WrapAdapter(headerViews, footerViews, originalAdapter);
            super.setAdapter(originalAdapter);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (headerViews.isEmpty() && footerViews.isEmpty()) {
            super.setAdapter(adapter);
        } else {
            //有Header或者Footer的时候，将它们适配到adapter中
            WrapAdapter wrapAdapter = new WrapAdapter(headerViews, footerViews, adapter);
            super.setAdapter(wrapAdapter);
            adapter = wrapAdapter;
        }
        this.originalAdapter = adapter;
    }
}
