/*
 * Takes the full width offered by the parent and sets the height from the drawable's aspect ratio,
 * rounding up; for example, width 1080 with an 800×600 drawable gives height 810. Without a
 * drawable, measuring falls back to the standard ImageView behavior.
 */
package vip.shishuo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import android.support.v7.widget.AppCompatImageView;

/**
 *
 *定制化的ImageView，用于解决srcDrawable大小与ImageView不一致的问题；主要的自适应方法是onMeasure
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);//返回设置的宽度
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight()
                    / (float) d.getIntrinsicWidth());//按图片比例计算高度
            setMeasuredDimension(width, height);//设置显示图片的宽和高
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
