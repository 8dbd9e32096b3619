/*
 * Clips the image to a rounded rectangle that fills the view. draw paints a white rounded rect
 * into one layer, then draws the image into a second layer whose paint uses SRC_IN. As a result,
 * only image pixels over the rounded rect stay visible. The corner radius is in pixels when drawn.
 */
package vip.shishuo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

/**
 * 圆角ImageView
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * Matches the view bounds, reset on every layout; draw uses it for both the layer bounds and
     * the rounded shape.
     */
    private final RectF rect = new RectF();
    /**
     * The default is 90dp, converted to pixels in initPaints (270 px at density 3). setRectRadius
     * takes pixels with no conversion.
     */
    private float radius = 90;
    private final Paint maskPaint = new Paint();
    private final Paint backgroundPaint = new Paint();


    public RoundImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    public RoundImageView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps image pixels only where the layer beneath already has alpha, meaning inside
        // the white rounded rect.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setFilterBitmap(true);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setFilterBitmap(true);

        float density = getResources().getDisplayMetrics().density;
        radius = radius * density;
    }

    public void setRectRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth(), h = getHeight();

        rect.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(rect, backgroundPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);

        // The image is drawn into this layer, and restore composites it with maskPaint onto the
        // rounded rect beneath.
        canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }
}
