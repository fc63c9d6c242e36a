/*
 * A graph node: its index in its graph and the heads of its in- and out-edge lists, which Edge
 * keeps linked.
 */
package app.reflect;

public class Node {
    int index;
    Edge firstIn;
    Edge lastIn;
    Edge firstOut;
    Edge lastOut;
    int inDegree;
    int outDegree;

    public Node(int index) {
        this.index = index;
    }

    /**
     * The node's place 0 to nodeCount() - 1 in its graph.
     */
    public int index() {
        return this.index;
    }

    /**
     * Called by the graph when an earlier node is removed, so indexes stay compact.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int inDegree() {
        return this.inDegree;
    }

    public int outDegree() {
        return this.outDegree;
    }

    public Edge firstInEdge() {
        return this.firstIn;
    }

    public Edge firstOutEdge() {
        return this.firstOut;
    }
}
