/*
 * Walks the nodes of a graph as they were when the cursor was made.
 */
package app.reflect;

public class NodeCursor {
    private final Object[] nodes;
    private int position;

    public NodeCursor(Object[] nodes) {
        this.nodes = nodes;
    }

    public boolean ok() {
        return this.position < this.nodes.length;
    }

    public Node node() {
        return (Node) this.nodes[this.position];
    }

    public void next() {
        this.position++;
    }
}
