/*
 * Scales the child image by the smaller of the two scale ratios so it fits inside the parent, then
 * centers it and rounds the offsets to whole pixels.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class CenterInsideScaleType extends ScalingUtils.AbstractScaleType {
    public static final ScalingUtils.ScaleType INSTANCE = new CenterInsideScaleType();

    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
        // Taking the smaller ratio makes both sides fit; with scaleX 2 and scaleY 1 the scale is
        // 1, and a 100-wide child in a 200-wide parent gets dx = left + 50.
        float scale = Math.min(scaleX, scaleY);
        float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
        float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;
        outTransform.setScale(scale, scale);
        outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
    }
}
