/*
 * A directed graph with layout data: a box per node, and per edge its bends and its absolute
 * source and target points, which default to the centre of the node. Data providers are DataMaps
 * registered under a key, such as the port keys of SideKind.
 */
package app.layout;

import app.geom.Point2;
import app.reflect.DataMap;
import app.reflect.Edge;
import app.reflect.EdgeCursor;
import app.reflect.IntNodeMap;
import app.reflect.Node;
import app.reflect.NodeCursor;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayoutGraph {
    /**
     * Size of a new node until setSize is called.
     */
    private static final double DEFAULT_SIZE = 30.0d;
    private final List nodeList = new ArrayList();
    private final Set edgeSet = new LinkedHashSet();
    private final Map boxes = new HashMap();
    private final Map edgeLayouts = new HashMap();
    private final Map sourcePoints = new HashMap();
    private final Map targetPoints = new HashMap();
    private final Map dataProviders = new HashMap();

    /**
     * A new node at 0, 0, with the default size.
     */
    public Node createNode() {
        Node node = new Node(this.nodeList.size());
        this.nodeList.add(node);
        this.boxes.put(node, new Rectangle2D.Double(0.0d, 0.0d, DEFAULT_SIZE, DEFAULT_SIZE));
        return node;
    }

    /**
     * A new edge from v to w, placed among v's out-edges next to e1 and among w's in-edges next to
     * e2: after the reference when its direction d1 or d2 is 0, else before it; a null reference
     * appends.
     */
    public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
        Edge edge = new Edge(v, w);
        edge.link(e1, d1, e2, d2);
        this.edgeSet.add(edge);
        return edge;
    }

    public int nodeCount() {
        return this.nodeList.size();
    }

    public int edgeCount() {
        return this.edgeSet.size();
    }

    public NodeCursor nodes() {
        return new NodeCursor(this.nodeList.toArray());
    }

    public EdgeCursor edges() {
        return new EdgeCursor(this.edgeSet.toArray());
    }

    public IntNodeMap createNodeMap() {
        return new IntNodeMap();
    }

    public void disposeNodeMap(IntNodeMap map) {
        map.clear();
    }

    /**
     * Removes the node with all its edges; the nodes after it move down one index.
     */
    public void removeNode(Node node) {
        while (node.firstOutEdge() != null) {
            dropEdge(node.firstOutEdge());
        }
        while (node.firstInEdge() != null) {
            dropEdge(node.firstInEdge());
        }
        this.nodeList.remove(node.index());
        for (int i = node.index(); i < this.nodeList.size(); i++) {
            ((Node) this.nodeList.get(i)).setIndex(i);
        }
        this.boxes.remove(node);
    }

    private void dropEdge(Edge edge) {
        removeEdge(edge);
        this.edgeLayouts.remove(edge);
        this.sourcePoints.remove(edge);
        this.targetPoints.remove(edge);
    }

    /**
     * Takes the edge out of the graph; its layout data stays, so reinsertEdge can put it back.
     */
    public void removeEdge(Edge edge) {
        edge.unlink();
        this.edgeSet.remove(edge);
    }

    /**
     * Puts a removed edge back at the end of both adjacency lists.
     */
    public void reinsertEdge(Edge edge) {
        edge.link(null, 0, null, 0);
        this.edgeSet.add(edge);
    }

    public void setSize(Node node, double width, double height) {
        Rectangle2D box = getBox(node);
        box.setRect(box.getX(), box.getY(), width, height);
    }

    /**
     * The node's box itself; changing it moves or resizes the node.
     */
    public Rectangle2D getBox(Node node) {
        return (Rectangle2D) this.boxes.get(node);
    }

    public BendBuilder getEdgeLayout(Object edge) {
        return (BendBuilder) this.edgeLayouts.computeIfAbsent(edge, key -> new BendBuilder());
    }

    public Point2 getSourcePoint(Edge edge) {
        Point2 point = (Point2) this.sourcePoints.get(edge);
        return point != null ? point : centre(edge.source());
    }

    public void setSourcePoint(Edge edge, Point2 point) {
        this.sourcePoints.put(edge, point);
    }

    public Point2 getTargetPoint(Edge edge) {
        Point2 point = (Point2) this.targetPoints.get(edge);
        return point != null ? point : centre(edge.target());
    }

    public void setTargetPoint(Edge edge, Point2 point) {
        this.targetPoints.put(edge, point);
    }

    private Point2 centre(Node node) {
        Rectangle2D box = getBox(node);
        return new Point2(box.getCenterX(), box.getCenterY());
    }

    /**
     * The DataMap registered under key, or null.
     */
    public DataMap getDataProvider(Object key) {
        return (DataMap) this.dataProviders.get(key);
    }

    public void addDataProvider(Object key, DataMap provider) {
        this.dataProviders.put(key, provider);
    }
}
