/*
 * An EdgePath of edges.
 */
package app.reflect;

public class EdgeList extends EdgePath {
    public ListCell addEdge(Edge edge) {
        return add(edge);
    }
}
