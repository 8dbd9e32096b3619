/*
 * Draws five stars side by side, each as tall as the view, into one shared path. The whole path is
 * painted light grey, then painted again in orange through a clip rectangle whose right edge
 * follows the rating, so whole stars and a fraction of the next one show filled. setRating clamps
 * the value to 0..5 and triggers a redraw.
 */
package vip.shishuo.view.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.PentagramShape;

/**
 * Five stars as high as the view, filled from the left up to the rating (0 to 5).
 */
public class RatingStarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PentagramShape star = new PentagramShape();
    private final Path path = new Path();
    private float rating;

    public RatingStarView(Context context) {
        super(context);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(5, rating));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getHeight();
        // One step is a star's width plus a gap of a fifth of the height, truncated to whole
        // pixels; with a height of 100 the gap is 20, so star i starts at i times (star width +
        // 20).
        int step = (int) (PentagramShape.toStarUnits(size) + size * 0.2f);
        // The path is a field reused on every draw, so without this reset each onDraw would add
        // five more stars to it.
        path.reset();
        for (int i = 0; i < 5; i++) {
            star.fitToSize(i * step, 0, size);
            path.moveTo(star.getVertex(0).x, star.getVertex(0).y);
            for (int v = 1; v < 10; v++) {
                path.lineTo(star.getVertex(v).x, star.getVertex(v).y);
            }
            path.close();
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawPath(path, paint);
        int whole = (int) rating;
        // The fractional part is measured against a star's width, not the step, so the gap never
        // counts; for a rating of 2.5, whole is 2 and the fill ends at two steps plus half a star.
        float filled = whole * step + (rating - whole) * PentagramShape.toStarUnits(size);
        // Saving and restoring keeps the clip limited to the orange pass, so later drawing on this
        // canvas is not cut off.
        canvas.save();
        canvas.clipRect(0, 0, filled, size);
        paint.setColor(Color.rgb(0xFF, 0xA0, 0x00));
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
