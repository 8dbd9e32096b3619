/*
 * Square image view: whichever dimension the parent fixes exactly is copied onto the other before
 * the normal ImageView measuring runs.
 */
package vip.shishuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义ImageView，宽高相等.
 */
public class AspectRatioImageView extends ImageView
{
    public AspectRatioImageView(Context context)
    {
        super(context);
    }
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int WidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int WidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int HeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int HeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Width EXACTLY 300 with a non-exact height gives height EXACTLY 300; the reverse case
        // copies the height onto the width. When both or neither side is EXACTLY the measure
        // throws, so a layout must fix exactly one side.
        if (WidthMode == MeasureSpec.EXACTLY && HeightMode != MeasureSpec.EXACTLY)
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(WidthSize,
                    MeasureSpec.EXACTLY);
        }
        else if (WidthMode != MeasureSpec.EXACTLY
                && HeightMode == MeasureSpec.EXACTLY)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(HeightSize,
                    MeasureSpec.EXACTLY);
        }
        else
        {
            throw new RuntimeException("无法设定宽高比");
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Clears the drawable on detach, so a view that is attached again shows nothing until an
        // image is set anew.
        this.setImageDrawable(null);
    }

}
