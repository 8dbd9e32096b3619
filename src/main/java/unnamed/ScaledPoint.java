/*
 * Serializable record of a scale, a point and an index.
 */
package unnamed;

import android.graphics.PointF;

import java.io.Serializable;

public class ScaledPoint implements Serializable {
    private float scale;
    private float x;
    private float y;
    private int index;

    public ScaledPoint(float scale, PointF point, int index) {
        this.scale = scale;
        // Copies the coordinates into plain floats so serialization does not depend on PointF.
        this.x = point.x;
        this.y = point.y;
        this.index = index;
    }

    public float getScale() {
        return scale;
    }

    public PointF getPoint() {
        // Returns a new PointF on each call, so callers can change it without altering this
        // object.
        return new PointF(x, y);
    }

    public int getIndex() {
        return index;
    }
}
