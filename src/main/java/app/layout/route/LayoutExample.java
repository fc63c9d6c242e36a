/*
 * Runs both jobs as a library caller would and prints their results: (a) RouterStage around a
 * delegate Layerer of its own that prints the layers it is handed, then the layers after process;
 * (b) OrthogonalEdgeRouter on one node with several self-loops, some given port sides through a
 * data provider.
 */
package app.layout.route;

import app.geom.Point2;
import app.layout.LayoutGraph;
import app.layout.PortInfo;
import app.layout.SideKind;
import app.reflect.DataMap;
import app.reflect.Edge;
import app.reflect.EdgePath;
import app.reflect.IntNodeMap;
import app.reflect.ListCell;
import app.reflect.Node;

import java.util.HashMap;
import java.util.Map;

public class LayoutExample {
    public static void main(String[] args) {
        layering();
        selfLoops();
    }

    private static void layering() {
        System.out.println("(a) RouterStage");
        LayoutGraph graph = new LayoutGraph();
        // Only nodes created here get a name, so print shows any node added later as a dummy.
        Map names = new HashMap();
        IntNodeMap layerIds = graph.createNodeMap();
        EdgePath[] layers = new EdgePath[]{new EdgePath(), new EdgePath(), new EdgePath()};
        String[][] layout = {{"a"}, {"b", "c", "d", "e"}, {"f"}};
        Map byName = new HashMap();
        // Nodes are created layer by layer, so their indexes run from a at 0 to f at 5, and each
        // layer path holds its nodes in the order of layout.
        for (int layer = 0; layer < layout.length; layer++) {
            for (String name : layout[layer]) {
                Node node = graph.createNode();
                names.put(node, name);
                byName.put(name, node);
                layers[layer].add(node);
                layerIds.setInt(node, layer);
            }
        }
        // a has out-degree 4, f has in-degree 2
        for (String pair : new String[]{"ab", "ac", "ad", "ae", "df", "ef"}) {
            // The first letter names the source and the rest the target; null references append,
            // so a's out-edges run to b, c, d, e in that order.
            graph.createEdge((Node) byName.get(pair.substring(0, 1)), null, (Node) byName.get(pair.substring(1)), null, 0, 0);
        }
        Layerer printer = new Layerer() {
            public void process(LayoutGraph layoutGraph, EdgePath[] paths, DataMap dataMap) {
                System.out.println("delegate sees:");
                // The cast assumes the stage hands on an IntNodeMap; any other DataMap makes it
                // throw ClassCastException.
                print(paths, names, (IntNodeMap) dataMap);
            }

            public void setLayerIds(IntNodeMap intNodeMap) {
            }

            public void setMinEdgeDistance(double d) {
            }

            public void setMinLayerDistance(double d) {
            }

            public void setMinPortDistance(double d) {
            }

            public void setMinNodeDistance(double d) {
            }
        };
        // The same layers array and layerIds map are printed afterwards, so any change process
        // makes to them shows in the second listing.
        new RouterStage(printer).process(graph, layers, layerIds);
        System.out.println("after process (" + graph.nodeCount() + " nodes, " + graph.edgeCount() + " edges):");
        print(layers, names, layerIds);
    }

    /**
     * A node missing from names prints as a dummy with its layer id; getInt gives 0 when the node
     * has no int value.
     */
    private static void print(EdgePath[] layers, Map names, IntNodeMap layerIds) {
        for (int layer = 0; layer < layers.length; layer++) {
            StringBuilder line = new StringBuilder("  layer " + layer + ":");
            for (ListCell cell = layers[layer].firstCell(); cell != null; cell = cell.succ()) {
                Object name = names.get(cell.getInfo());
                line.append(' ').append(name != null ? name : "[dummy, layer id " + layerIds.getInt(cell.getInfo()) + "]");
            }
            System.out.println(line);
        }
    }

    private static void selfLoops() {
        System.out.println("(b) OrthogonalEdgeRouter");
        LayoutGraph graph = new LayoutGraph();
        Node node = graph.createNode();
        // The box stays at 0, 0, so the node spans 0 to 60 on both axes and its centre, the
        // default end point, is 30, 30.
        graph.setSize(node, 60.0d, 60.0d);
        Edge[] loops = new Edge[4];
        for (int i = 0; i < loops.length; i++) {
            // Null references append, so the loops lie in creation order in both of the node's
            // edge lists, and its out- and in-degree each reach 4.
            loops[i] = graph.createEdge(node, null, node, null, 0, 0);
        }
        // loops 0 and 1 keep the default top -> left; loop 2 runs top -> right, loop 3 top -> bottom
        Map sourceSides = new HashMap();
        Map targetSides = new HashMap();
        sourceSides.put(loops[2], PortInfo.create((byte) 1));
        targetSides.put(loops[2], PortInfo.create((byte) 2));
        sourceSides.put(loops[3], PortInfo.create((byte) 1));
        targetSides.put(loops[3], PortInfo.create((byte) 4));
        // Map.get fits DataMap, so an edge with no entry, loops 0 and 1 here, yields a null
        // PortInfo for that end.
        graph.addDataProvider(SideKind.SOURCE_PORT_KEY, sourceSides::get);
        graph.addDataProvider(SideKind.TARGET_PORT_KEY, targetSides::get);
        // The four steps run in the same order the router test uses, and dispose comes only after
        // the results have been read.
        OrthogonalEdgeRouter router = new OrthogonalEdgeRouter(graph, new PortMath());
        router.applyEdges();
        router.resetEdges();
        router.assignTracks();
        router.computeBends();
        for (int i = 0; i < loops.length; i++) {
            // getEdgeLayout makes an empty BendBuilder on demand, so a loop with no bends prints
            // [], and each bend prints through Point2.toString.
            System.out.println("  loop " + i + ": " + graph.getSourcePoint(loops[i]) + " bends "
                    + graph.getEdgeLayout(loops[i]).getPoints() + " " + graph.getTargetPoint(loops[i]));
        }
        router.dispose();
    }
}
