package unnamed;

/**
 * A vertex of the pentagram
 */

public class Vertex {
    public float x = 0;
    public float y = 0;
    /**  The next vertex <p>
     * This forms a ring */
    public Vertex next;

    public Vertex() {

    }

    public Vertex(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
