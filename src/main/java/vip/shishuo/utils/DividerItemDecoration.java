/*
 * Reserves a gap after each child in getItemOffsets and paints a drawable into that gap in onDraw,
 * using the same size and orientation in both so the line fills exactly the reserved strip. The
 * size comes from the theme drawable's intrinsic height or width, or from a pixel count given with
 * a colour resource.
 */
package vip.shishuo.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line after each item of a list: below it when vertical, to its right when horizontal. The
 * theme's list divider, or a line of the given thickness and colour.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;
    private final int size;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        // Intrinsic size along the list axis; a drawable with no intrinsic size reports -1, so at
        // least 1 px is kept, e.g. -1 becomes 1.
        int intrinsic = divider == null ? 0
                : orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // No theme divider gives size 0: no gap is reserved and onDraw returns at once.
        this.size = divider == null ? 0 : Math.max(intrinsic, 1);
    }

    public DividerItemDecoration(Context context, int orientation, int heightPx, int colorRes) {
        this.orientation = orientation;
        this.divider = new ColorDrawable(ContextCompat.getColor(context, colorRes));
        // Taken as given; 0 reserves no gap and draws nothing.
        this.size = heightPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Also applied to the last item, so a line follows it too.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || size <= 0) {
            return;
        }
        // Walks only the children currently laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts below the child's bottom margin, where the reserved gap begins, and spans
                // the list's width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                // Starts right of the child's right margin and spans the list's height inside its
                // padding.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
