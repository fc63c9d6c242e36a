/*
 * Tests RouterStage, which wraps a Layerer and, while that delegate runs, adds zero-size dummy
 * nodes so that a node with an even number of edges into the next or previous layer gets a node
 * placed between its two median neighbours. Recorder stands in for the delegate: it snapshots the
 * layers through contents and runs each test's during checks while the dummies exist. After
 * process returns, the tests check that the nodes, edges and layers are as they were before. The
 * helpers layer and edge build the graph and store each node's layer id in layerIds, which is
 * passed to process as the data map.
 */
package app.layout.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.layout.LayoutGraph;
import app.reflect.DataMap;
import app.reflect.Edge;
import app.reflect.EdgePath;
import app.reflect.IntNodeMap;
import app.reflect.ListCell;
import app.reflect.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

public class RouterStageTest {
    /** Records the layers and distances it is handed. */
    static class Recorder implements Layerer {
        /**
         * Stays null until process is called, so a null value shows that the delegate never ran.
         */
        List<List<Object>> seen;
        /**
         * Holds the values in call order, whichever setter received them.
         */
        List<Double> distances = new ArrayList<>();
        /** Checks run while the dummies are in the graph. */
        Consumer<List<List<Object>>> during = layers -> { };

        /**
         * Takes the snapshot inside the call, because RouterStage removes the dummies once the
         * delegate returns.
         */
        public void process(LayoutGraph graph, EdgePath[] layers, DataMap dataMap) {
            seen = contents(layers);
            during.accept(seen);
        }

        public void setLayerIds(IntNodeMap map) {
        }

        public void setMinEdgeDistance(double d) {
            distances.add(d);
        }

        public void setMinLayerDistance(double d) {
            distances.add(d);
        }

        public void setMinPortDistance(double d) {
            distances.add(d);
        }

        public void setMinNodeDistance(double d) {
            distances.add(d);
        }
    }

    /**
     * Walks each layer's cell chain from firstCell through succ until null, so the lists keep the
     * layer order and can be compared with assertEquals.
     */
    static List<List<Object>> contents(EdgePath[] layers) {
        List<List<Object>> result = new ArrayList<>();
        for (EdgePath layer : layers) {
            List<Object> nodes = new ArrayList<>();
            for (ListCell cell = layer.firstCell(); cell != null; cell = cell.succ()) {
                nodes.add(cell.getInfo());
            }
            result.add(nodes);
        }
        return result;
    }

    /**
     * JUnit makes a new instance for each test, so these fields start fresh every time.
     */
    LayoutGraph graph = new LayoutGraph();
    IntNodeMap layerIds = graph.createNodeMap();
    Recorder recorder = new Recorder();

    /**
     * Appends count new nodes to the end of path and tags each with id. The returned array keeps
     * the layer order.
     */
    Node[] layer(EdgePath path, int id, int count) {
        Node[] nodes = new Node[count];
        for (int i = 0; i < count; i++) {
            nodes[i] = graph.createNode();
            path.add(nodes[i]);
            layerIds.setInt(nodes[i], id);
        }
        return nodes;
    }

    /**
     * Copies the list first, so the snapshot passed in is not changed.
     */
    static List<Object> without(List<Object> nodes, int index) {
        List<Object> rest = new ArrayList<>(nodes);
        rest.remove(index);
        return rest;
    }

    void edge(Node v, Node w) {
        graph.createEdge(v, null, w, null, 0, 0);
    }

    @Test
    public void outDegreeFourGetsDummyBetweenMediansWhileDelegateRuns() {
        EdgePath[] layers = {new EdgePath(), new EdgePath()};
        Node a = layer(layers[0], 0, 1)[0];
        Node[] next = layer(layers[1], 1, 4);
        // edges out of layer order, so only sorting by target position finds the medians
        for (int i : new int[]{3, 0, 2, 1}) {
            edge(a, next[i]);
        }
        List<List<Object>> before = contents(layers);
        recorder.during = seen -> {
            // Index 2 lies between the median targets next[1] and next[2]. Removing it must leave
            // the four real nodes in their original order.
            assertEquals(List.of(next[0], next[1], next[2], next[3]), without(seen.get(1), 2));
            Node dummy = (Node) seen.get(1).get(2);
            assertEquals(1, layerIds.getInt(dummy));
            // A dummy has zero width and zero height, so their sum must be exactly 0.
            assertEquals(0.0, graph.getBox(dummy).getWidth() + graph.getBox(dummy).getHeight(), 0.0);
            assertEquals(1, dummy.inDegree());
            assertEquals(0, dummy.outDegree());
            assertSame(a, dummy.firstInEdge().source());
        };

        new RouterStage(recorder).process(graph, layers, layerIds);

        // The final snapshot still shows the dummy, but the restored layers and counts below show
        // that it and its edge were removed.
        assertEquals(5, recorder.seen.get(1).size());
        assertEquals(before, contents(layers));
        assertEquals(5, graph.nodeCount());
        assertEquals(4, graph.edgeCount());
        assertEquals(4, a.outDegree());
    }

    @Test
    public void inDegreeTwoGetsDummyInPreviousLayer() {
        EdgePath[] layers = {new EdgePath(), new EdgePath()};
        Node[] sources = layer(layers[0], 0, 2);
        Node r = layer(layers[1], 1, 1)[0];
        edge(sources[1], r);
        edge(sources[0], r);
        recorder.during = seen -> {
            // The sources sit at 0 and 1, so the dummy between the medians lands at index 1 in
            // layer 0.
            assertEquals(3, seen.get(0).size());
            assertEquals(List.of(sources[0], sources[1]), without(seen.get(0), 1));
            Node dummy = (Node) seen.get(0).get(1);
            assertEquals(0, layerIds.getInt(dummy));
            assertSame(r, dummy.firstOutEdge().target());
            // Two real in-edges plus the dummy's edge give 3. The value falls back to 2
            // afterwards.
            assertEquals(3, r.inDegree());
        };

        new RouterStage(recorder).process(graph, layers, layerIds);

        assertEquals(3, graph.nodeCount());
        assertEquals(2, r.inDegree());
    }

    @Test
    public void noDummyForOddDegreeOrMediansEndingAtOneNode() {
        EdgePath[] layers = {new EdgePath(), new EdgePath()};
        Node[] top = layer(layers[0], 0, 2);
        Node[] next = layer(layers[1], 1, 6);
        for (int i = 0; i < 3; i++) {
            edge(top[0], next[i]);
        }
        // the two median edges of top[1] both end at next[4], which has both in-edges from top[1]
        edge(top[1], next[3]);
        edge(top[1], next[4]);
        edge(top[1], next[4]);
        edge(top[1], next[5]);
        List<List<Object>> before = contents(layers);

        new RouterStage(recorder).process(graph, layers, layerIds);

        // top[0] has odd degree 3, and the median targets of top[1], sorted as 3, 4, 4, 5, are
        // both next[4], so no layer gets a dummy.
        assertEquals(before, recorder.seen);
    }

    @Test
    public void rejectsOtherMapsAndNegativeDistances() {
        EdgePath[] layers = {new EdgePath(), new EdgePath()};
        Node a = layer(layers[0], 0, 1)[0];
        for (Node w : layer(layers[1], 1, 2)) {
            edge(a, w);
        }
        RouterStage stage = new RouterStage(recorder);
        try {
            // A lambda map is not layerIds and is rejected. The rejection happens before any dummy
            // is added and before the delegate runs.
            stage.process(graph, layers, key -> 0);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(3, graph.nodeCount());
            assertEquals(2, graph.edgeCount());
            assertNull(recorder.seen);
        }
        List<Runnable> negatives = List.of(() -> stage.setMinEdgeDistance(-1), () -> stage.setMinLayerDistance(-1),
                () -> stage.setMinPortDistance(-1), () -> stage.setMinNodeDistance(-1));
        for (Runnable negative : negatives) {
            try {
                negative.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        stage.setMinEdgeDistance(0);
        stage.setMinLayerDistance(0);
        stage.setMinPortDistance(0);
        stage.setMinNodeDistance(0);
        // Zero is accepted, and each setter forwards its value to the delegate unchanged.
        assertEquals(List.of(0.0, 0.0, 0.0, 0.0), recorder.distances);
    }
}
