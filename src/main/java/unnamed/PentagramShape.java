/*
 * Builds a ten-point star outline from a template of five outer points and places it in pixel
 * coordinates. The vertices form a ring with outer points at even indices and inner points at odd
 * ones. Construction fills them, pulls the inner points in by a clamped size ratio, then flips y
 * and halves everything so the star's top-left corner sits at the origin. fitToSize, translateTo
 * and setSizeRatio then move or rescale every vertex. bounds is read from vertices 0, 2, 4 and 8,
 * and scale tracks the current width so scaleTo can apply a relative factor.
 */
package unnamed;

import android.graphics.RectF;

/**
 * The pentagram shape
 */

public class PentagramShape {
    /**
     * The coordinates of pentagram.
     */
    private static final float[] templateCoords = new float[]{
            -0.9511f, 0.3090f, 0.0000f, 1.0000f,
            0.9511f, 0.3090f, 0.5878f, -0.8090f,
            -0.5878f, -0.8090f
    };

    /**
     * Height over width of the template: (1 + 0.809) / (0.9511 + 0.9511), about 0.951.
     */
    private static final float starRatio = (templateCoords[3] - templateCoords[7]) /
            (templateCoords[4] - templateCoords[0]);

    /**
     * The pentagram vertices
     */
    private Vertex[] vertices;
    private Vertex head;

    /**
     * The current scale of the star
     */
    private float scale = (templateCoords[4] - templateCoords[0]) / 2.0f;
    private RectF bounds = new RectF();
    private float sizeRatio = 0.5f;

    public PentagramShape(float sizeRatio) {
        initWithRatio(sizeRatio);
    }

    public PentagramShape() {
        this(0.5f);
    }

    private void initWithRatio(float sizeRatio) {
        scale = (templateCoords[4] - templateCoords[0]) / 2.0f;
        buildVertices();
        updateBounds();
        clampRatio(sizeRatio);
        normalizeVertices();
    }

    public void fitToSize(int x, int y, int size) {
        // Width that yields the requested height: a size of 95 gives a width of about 99.9.
        float scale = size / starRatio;
        // Moving to the origin first keeps scaling from shifting the star's corner.
        offsetVertices(-bounds.left, -bounds.top);
        scaleTo(scale);
        offsetVertices(x, y);
        updateBounds();
    }

    public void translateTo(float x, float y) {
        offsetVertices(x - bounds.left, y - bounds.top);
        updateBounds();
    }

    private void buildVertices() {
        if (head == null) {
            head = new Vertex(templateCoords[0], templateCoords[1]);
        } else {
            head.x = templateCoords[0];
            head.y = templateCoords[1];
        }
        if (vertices == null) {
            vertices = new Vertex[10];
            vertices[0] = head;
            for (int i = 1; i < vertices.length; i += 1) {
                vertices[i] = new Vertex();
                vertices[i - 1].next = vertices[i];
            }
            vertices[vertices.length - 1].next = vertices[0];
        }
        Vertex vertex = head;
        for (int i = 0; i < 5; i++) {
            vertex.x = templateCoords[2 * i];
            vertex.y = templateCoords[2 * i + 1];
            // Skipping every second vertex puts the five outer points at indices 0, 2, 4, 6 and 8.
            vertex = vertex.next.next;
        }
        vertex = head;
        for (int i = 0; i < 5; i++) {
            Vertex startVertex = vertex;
            vertex = vertex.next;
            // Each inner point starts midway between its two outer neighbours; the last one wraps
            // back to head through the ring.
            vertex.x = (startVertex.x + vertex.next.x) / 2.0f;
            vertex.y = (startVertex.y + vertex.next.y) / 2.0f;
            vertex = vertex.next;
        }
    }

    public Vertex getVertex(int i) {
        return vertices[i];
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    private void updateBounds() {
        bounds.top = vertices[2].y;
        bounds.right = vertices[4].x;
        bounds.bottom = vertices[8].y;
        bounds.left = vertices[0].x;
    }

    private void offsetVertices(float dx, float dy) {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].x += dx;
            vertices[i].y += dy;
        }
    }

    private void scaleTo(float newScale) {
        float scale = newScale / this.scale;
        // A factor of exactly 1 leaves the vertices and scale untouched.
        if (scale == 1.0f) {
            return;
        }
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].x *= scale;
            vertices[i].y *= scale;
        }
        this.scale = newScale;
    }

    public void setSizeRatio(float sizeRatio) {
        if (this.sizeRatio == sizeRatio) {
            return;
        }
        float scale = this.scale;
        float left = bounds.left;
        float top = bounds.top;
        initWithRatio(sizeRatio);
        scaleTo(scale);
        translateTo(left, top);
    }

    private void clampRatio(float ratio) {
        // The ratio is clamped to 0.3–0.9, so 1.2 becomes 0.9.
        if (ratio < 0.3f) {
            ratio = 0.3f;
        } else if (ratio > 0.9f) {
            ratio = 0.9f;
        }
        for (int i = 1; i < vertices.length; i += 2) {
            vertices[i].x *= ratio;
            vertices[i].y *= ratio;
        }
        sizeRatio = ratio;
    }

    private void normalizeVertices() {
        final float dx = -bounds.left;
        // bounds.top is the template's highest y, so -y + dy flips the axis and puts the top point
        // at 0.
        final float dy = bounds.top;
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].y = -vertices[i].y + dy;
            vertices[i].x += dx;
            // Halving makes the width 0.9511, equal to the starting scale.
            vertices[i].x /= 2.0f;
            vertices[i].y /= 2.0f;
        }
        updateBounds();
    }

    public static float getStarRatio() {
        return starRatio;
    }

    public static float toStarUnits(float height) {
        return height / getStarRatio();
    }
}
