/*
 * Walks the edges of a graph as they were when the cursor was made.
 */
package app.reflect;

public class EdgeCursor {
    private final Object[] edges;
    private int position;

    public EdgeCursor(Object[] edges) {
        this.edges = edges;
    }

    public boolean ok() {
        return this.position < this.edges.length;
    }

    public Edge edge() {
        return (Edge) this.edges[this.position];
    }

    public void next() {
        this.position++;
    }
}
