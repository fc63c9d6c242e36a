/*
 * Runs a wrapped Layerer with temporary zero-size nodes added to the layers. process first maps
 * every node to its list cell and its position in its layer. It then gives each node with an even
 * out-degree above one a dummy in the next layer, and each node with such an in-degree a dummy in
 * the previous layer, placed midway between the two median neighbours and linked to the node by a
 * new edge. The delegate then runs on the enlarged layers, and afterwards every dummy is unlinked
 * from its layer and removed from the graph. cellByNode and pairs exist only during process, and
 * both helper methods depend on them.
 */
package app.layout.route;

import app.layout.LayoutGraph;
import app.reflect.DataMap;
import app.reflect.Edge;
import app.reflect.EdgePath;
import app.reflect.IntNodeMap;
import app.reflect.ListCell;
import app.reflect.Node;
import app.util.NodePair;
import app.util.Sorter;

/**
 * Wraps another stage and gives nodes with an even number (more than one) of edges to a
 * neighbouring layer a dummy node in that layer while the wrapped stage runs.
 */
public class RouterStage implements Layerer {
    protected Layerer delegate;
    /**
     * Node to its ListCell in its layer list; lets removeDummyNodes unlink a dummy without
     * searching the layer.
     */
    private IntNodeMap cellByNode;
    /**
     * Each NodePair holds a dummy and the layer list it was inserted into.
     */
    private EdgePath pairs;
    private IntNodeMap layerMap;
    /**
     * Kept only until the end of the next process call, which sets it to null; the delegate keeps
     * its own reference.
     */
    protected IntNodeMap layerIds;

    public RouterStage(Layerer layerer) {
        this.delegate = layerer;
    }

    /**
     * dataMap must be an IntNodeMap because it records the layer of each dummy; any other map gets
     * an IllegalStateException before the graph is changed. The same map object is passed to the
     * delegate.
     */
    public void process(LayoutGraph layoutGraph, EdgePath[] layers, DataMap dataMap) {
        if (!(dataMap instanceof IntNodeMap)) {
            throw new IllegalStateException("Expected NodeMap layerID!");
        }
        this.layerMap = (IntNodeMap) dataMap;
        if (Flags.stopFlag != 0) {
            throw new IllegalStateException("Expected NodeMap layerID!");
        }
        // Created per call and disposed at the end, so each run starts with no stale cells.
        this.cellByNode = layoutGraph.createNodeMap();
        this.pairs = new EdgePath();
        // The order matters: the delegate must see the dummies, and removal needs cellByNode
        // and pairs, which are released right after.
        insertDummyNodes(layoutGraph, layers, this.layerMap);
        this.delegate.process(layoutGraph, layers, this.layerMap);
        removeDummyNodes(layoutGraph, layers, this.layerMap);
        if (this.layerMap != dataMap) {
            throw new IllegalStateException("Expected NodeMap layerID!");
        }
        // Per-run state is released here; layerIds is cleared too, so this object no longer holds
        // the map passed to setLayerIds.
        layoutGraph.disposeNodeMap(this.cellByNode);
        this.cellByNode = null;
        this.pairs = null;
        this.layerIds = null;
    }

    /**
     * Stored here and handed to the current delegate at once; a delegate set later through
     * setDelegate does not receive it.
     */
    public void setLayerIds(IntNodeMap intNodeMap) {
        this.layerIds = intNodeMap;
        this.delegate.setLayerIds(intNodeMap);
    }

    /**
     * Negative values are rejected with IllegalArgumentException and zero is accepted; valid
     * values go to the delegate unchanged. The three setters below follow the same rule.
     */
    public void setMinEdgeDistance(double d) {
        if (d < 0.0d) {
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + d);
        }
        this.delegate.setMinEdgeDistance(d);
    }

    public void setMinLayerDistance(double d) {
        if (d < 0.0d) {
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + d);
        }
        this.delegate.setMinLayerDistance(d);
    }

    public void setMinPortDistance(double d) {
        if (d < 0.0d) {
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + d);
        }
        this.delegate.setMinPortDistance(d);
    }

    public void setMinNodeDistance(double d) {
        if (d < 0.0d) {
            throw new IllegalArgumentException("Minimum distance should be non-negative: " + d);
        }
        this.delegate.setMinNodeDistance(d);
    }

    /**
     * Both passes use edgeBuffer, sized to the edge count, as scratch space for one node's edges,
     * and positions, indexed by node index, as each original node's place in its layer.
     */
    protected void insertDummyNodes(LayoutGraph layoutGraph, EdgePath[] layers, IntNodeMap intNodeMap) {
        boolean stop = Flags.stopFlag != 0;
        Edge[] edgeBuffer = new Edge[layoutGraph.edgeCount()];
        int[] positions = new int[layoutGraph.nodeCount()];
        // remember each node's list cell and its position within its layer
        int layer = 0;
        layerLoop:
        while (layer < layers.length) {
            // Positions restart at 0 in each layer; e.g. a layer a, b, c gives positions 0, 1, 2,
            // and this array is what the two orders passed to Sorter.sort receive.
            int position = 0;
            ListCell cell = layers[layer].firstCell();
            while (cell != null) {
                this.cellByNode.set(cell.getInfo(), cell);
                positions[((Node) cell.getInfo()).index()] = position;
                cell = cell.succ();
                position++;
                if (stop) {
                    break layerLoop;
                }
            }
            layer++;
            if (stop) {
                break;
            }
        }
        IndexComparator sourceOrder = new IndexComparator(positions, true);
        IndexComparator targetOrder = new IndexComparator(positions, false);
        // out-edges: place a dummy between the targets of the two median edges in the next layer
        for (layer = 0; layer < layers.length - 1; layer++) {
            EdgePath nextLayer = layers[layer + 1];
            ListCell cell = layers[layer].firstCell();
            while (cell != null) {
                Node node = (Node) cell.getInfo();
                // Only even degrees of two or more qualify, where no single middle edge exists; a
                // node with an odd degree gets no dummy.
                if (node.outDegree() > 1 && node.outDegree() % 2 == 0) {
                    int count = 0;
                    Edge edge = node.firstOutEdge();
                    while (edge != null) {
                        edgeBuffer[count] = edge;
                        edge = edge.nextOutEdge();
                        count++;
                    }
                    Sorter.sort(edgeBuffer, 0, count, targetOrder);
                    // With out-degree 4 the median index is 1, so edges 1 and 2 of the sorted
                    // buffer are the two middle ones whose targets bracket the dummy.
                    int median = (node.outDegree() / 2) - 1;
                    Edge medianEdge = edgeBuffer[median];
                    ListCell lower = (ListCell) this.cellByNode.get(edgeBuffer[median].target());
                    ListCell upper = (ListCell) this.cellByNode.get(edgeBuffer[median + 1].target());
                    // If both middle edges end at the same node, no dummy is made.
                    if (lower != upper) {
                        // step from both ends towards the middle cell
                        boolean advanceLower = true;
                        // Alternately steps lower forward and upper back until they meet; e.g.
                        // cells at positions 2 and 7 go 3/7, 3/6, 4/6, 4/5, 5/5 and meet at
                        // position 5. lower must come before upper in the layer list for the two
                        // to meet.
                        while (lower != upper) {
                            if (advanceLower) {
                                advanceLower = false;
                                lower = lower.succ();
                            } else {
                                advanceLower = true;
                                upper = upper.pred();
                            }
                        }
                        Node dummy = layoutGraph.createNode();
                        this.pairs.add(NodePair.of(dummy, nextLayer));
                        // The dummy's new cell is stored in cellByNode so removeDummyNodes can
                        // unlink it, and layer + 1 is written for it into the layer map.
                        this.cellByNode.set(dummy, nextLayer.insertAt(dummy, lower));
                        intNodeMap.setInt(dummy, layer + 1);
                        // A new edge runs from the node to the dummy, with medianEdge passed
                        // alongside; the dummy is then sized 0 by 0.
                        layoutGraph.createEdge(node, medianEdge, dummy, null, 0, 0);
                        layoutGraph.setSize(dummy, 0.0d, 0.0d);
                    }
                }
                cell = cell.succ();
                if (stop) {
                    return;
                }
            }
        }
        // in-edges: place a dummy between the sources of the two median edges in the previous layer
        for (layer = layers.length - 1; layer >= 1; layer--) {
            EdgePath previousLayer = layers[layer - 1];
            ListCell cell = layers[layer].firstCell();
            while (cell != null) {
                Node node = (Node) cell.getInfo();
                // Mirror of the out-edge pass, running from the last layer down with sourceOrder;
                // the dummy goes into layer - 1 and the new edge points from the dummy to the
                // node. Dummies from the first pass have in-degree 1, so this pass gives them none
                // of their own.
                if (node.inDegree() > 1 && node.inDegree() % 2 == 0) {
                    int count = 0;
                    Edge edge = node.firstInEdge();
                    while (edge != null) {
                        edgeBuffer[count] = edge;
                        edge = edge.nextInEdge();
                        count++;
                    }
                    Sorter.sort(edgeBuffer, 0, count, sourceOrder);
                    int median = (node.inDegree() / 2) - 1;
                    Edge medianEdge = edgeBuffer[median];
                    ListCell lower = (ListCell) this.cellByNode.get(edgeBuffer[median].source());
                    ListCell upper = (ListCell) this.cellByNode.get(edgeBuffer[median + 1].source());
                    if (lower != upper) {
                        boolean advanceLower = true;
                        while (lower != upper) {
                            if (advanceLower) {
                                advanceLower = false;
                                lower = lower.succ();
                            } else {
                                advanceLower = true;
                                upper = upper.pred();
                            }
                        }
                        Node dummy = layoutGraph.createNode();
                        this.pairs.add(NodePair.of(dummy, previousLayer));
                        this.cellByNode.set(dummy, previousLayer.insertAt(dummy, lower));
                        intNodeMap.setInt(dummy, layer - 1);
                        layoutGraph.createEdge(dummy, null, node, medianEdge, 0, 0);
                        layoutGraph.setSize(dummy, 0.0d, 0.0d);
                    }
                }
                cell = cell.succ();
            }
            if (stop) {
                return;
            }
        }
    }

    /**
     * Undoes insertDummyNodes: each dummy's cell is removed from the layer list it was put into,
     * then the node is removed from the graph. It must run while cellByNode still holds the
     * dummies' cells, before process disposes it.
     */
    protected void removeDummyNodes(LayoutGraph layoutGraph, EdgePath[] layers, IntNodeMap intNodeMap) {
        boolean stop = Flags.stopFlag != 0;
        ListCell cell = this.pairs.firstCell();
        while (cell != null) {
            NodePair nodePair = (NodePair) cell.getInfo();
            Node node = (Node) nodePair.first;
            ((EdgePath) nodePair.second).removeCell((ListCell) this.cellByNode.get(node));
            layoutGraph.removeNode(node);
            cell = cell.succ();
            if (stop) {
                break;
            }
        }
    }

    public Layerer getDelegate() {
        return this.delegate;
    }

    /**
     * Replaces the wrapped stage only; values given to earlier setter calls are not passed on to
     * the new delegate.
     */
    public void setDelegate(Layerer layerer) {
        this.delegate = layerer;
    }
}
