/*
 * Checks how OrthogonalEdgeRouter routes self-loops around one 60 by 60 node at the origin. Each
 * test adds loops with loop, whose side arguments become PortInfo entries in two maps. It then
 * calls route, or runs the router steps itself in the order applyEdges, resetEdges, assignTracks,
 * computeBends. Results are read back from the graph's end points and bend lists. path asserts
 * that every segment is axis-parallel, side names the box edge an end lies on, and touches tests
 * two paths for any shared point. JUnit makes a new instance per test, so the graph, node and maps
 * start fresh each time.
 */
package app.layout.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geom.Point2;
import app.layout.LayoutGraph;
import app.layout.PortInfo;
import app.layout.SideKind;
import app.reflect.Edge;
import app.reflect.Node;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OrthogonalEdgeRouterTest {
    LayoutGraph graph = new LayoutGraph();
    Node node = graph.createNode();
    Map<Edge, PortInfo> sourceSides = new HashMap<>();
    Map<Edge, PortInfo> targetSides = new HashMap<>();

    {
        // Runs after the field initializers, so node exists; the box stays at 0, 0, which is why
        // side compares against 0 and 60.
        graph.setSize(node, 60, 60);
    }

    Edge loop(int sourceSide, int targetSide) {
        Edge edge = graph.createEdge(node, null, node, null, 0, 0);
        // Side 0 leaves no entry, so the provider returns null for that end.
        if (sourceSide != 0) {
            sourceSides.put(edge, PortInfo.create((byte) sourceSide));
        }
        if (targetSide != 0) {
            targetSides.put(edge, PortInfo.create((byte) targetSide));
        }
        return edge;
    }

    void route() {
        // The method references read the maps at call time, so entries put in after loop, as in
        // the fixed-end test, still count.
        graph.addDataProvider(SideKind.SOURCE_PORT_KEY, sourceSides::get);
        graph.addDataProvider(SideKind.TARGET_PORT_KEY, targetSides::get);
        OrthogonalEdgeRouter router = new OrthogonalEdgeRouter(graph, new PortMath());
        router.applyEdges();
        router.resetEdges();
        router.assignTracks();
        router.computeBends();
    }

    /** Source point, bends and target point; checks that the path is orthogonal. */
    List<Point2> path(Edge edge) {
        List<Point2> points = new ArrayList<>();
        points.add(graph.getSourcePoint(edge));
        for (Object bend : graph.getEdgeLayout(edge).getPoints()) {
            points.add((Point2) bend);
        }
        points.add(graph.getTargetPoint(edge));
        for (int i = 1; i < points.size(); i++) {
            Point2 a = points.get(i - 1);
            Point2 b = points.get(i);
            assertTrue("orthogonal " + points, a.x == b.x || a.y == b.y);
        }
        return points;
    }

    /** The side index 0 top .. 3 left that the point lies on. */
    static int side(Point2 p) {
        // Top is tested first, so corner 0, 0 counts as top and 60, 60 as right; a point off the
        // outline gives -1.
        return p.y == 0 ? 0 : p.x == 60 ? 1 : p.y == 60 ? 2 : p.x == 0 ? 3 : -1;
    }

    static boolean touches(List<Point2> first, List<Point2> second) {
        for (int i = 1; i < first.size(); i++) {
            // The bounds test uses <=, so shared end points and corner contacts count as touching.
            Rectangle2D a = segment(first.get(i - 1), first.get(i));
            for (int j = 1; j < second.size(); j++) {
                Rectangle2D b = segment(second.get(j - 1), second.get(j));
                // axis-parallel segments meet exactly when their extents do
                if (a.getMinX() <= b.getMaxX() && b.getMinX() <= a.getMaxX()
                        && a.getMinY() <= b.getMaxY() && b.getMinY() <= a.getMaxY()) {
                    return true;
                }
            }
        }
        return false;
    }

    static Rectangle2D segment(Point2 a, Point2 b) {
        // A zero-size rectangle at a, grown to take in b, so an axis-parallel segment gives zero
        // width or height.
        Rectangle2D r = new Rectangle2D.Double(a.x, a.y, 0, 0);
        r.add(b.x, b.y);
        return r;
    }

    @Test
    public void threeDefaultLoopsRunTopToLeftWithoutCrossing() {
        Node other = graph.createNode();
        // The plain edge is not a self-loop and is created first, so the test can check that only
        // loops are taken out and given bends.
        Edge plain = graph.createEdge(node, null, other, null, 0, 0);
        List<Edge> loops = List.of(loop(0, 0), loop(0, 0), loop(0, 0));
        // Only the source provider is registered; getDataProvider returns null for the target key.
        graph.addDataProvider(SideKind.SOURCE_PORT_KEY, sourceSides::get);
        OrthogonalEdgeRouter router = new OrthogonalEdgeRouter(graph, new PortMath());
        router.applyEdges();
        // Only the plain edge is left, so applyEdges has taken the three loops out of the graph.
        assertEquals(1, graph.edgeCount());
        // A stray bend added while the loops are out shows whether resetEdges clears old bends.
        graph.getEdgeLayout(loops.get(0)).addPoint(5, 5);
        router.resetEdges();
        assertEquals(4, graph.edgeCount());
        // The plain edge plus the three relinked loops.
        assertEquals(4, node.outDegree());
        assertEquals(0, graph.getEdgeLayout(loops.get(0)).getPoints().size());
        router.assignTracks();
        router.computeBends();

        List<List<Point2>> paths = new ArrayList<>();
        for (Edge edge : loops) {
            List<Point2> path = path(edge);
            assertEquals(0, side(path.get(0)));
            assertEquals(3, side(path.get(path.size() - 1)));
            for (Point2 bend : path.subList(1, path.size() - 1)) {
                // Rectangle2D.contains counts the top and left edges as inside, but not the right
                // and bottom ones.
                assertFalse(graph.getBox(node).contains(bend.x, bend.y));
            }
            for (List<Point2> earlier : paths) {
                // Each loop is checked against every earlier one, so no two of the three paths may
                // share a point.
                assertFalse(touches(earlier, path));
            }
            paths.add(path);
        }
        assertTrue(graph.getEdgeLayout(plain).getPoints().isEmpty());
        // other is a default 30 by 30 box at the origin, so its centre x of 15 is the unchanged
        // target point.
        assertEquals(graph.getBox(other).getCenterX(), graph.getTargetPoint(plain).x, 0.0);
    }

    @Test
    public void portSidesGiveSameSideCornerAndOppositeLoops() {
        // These are created in the reverse of their EdgeComparator ranks 2, 1 and 0, so the
        // expected nesting cannot come from creation order alone.
        Edge opposite = loop(1, 4);
        Edge corner = loop(1, 2);
        Edge sameSide = loop(1, 1);
        Edge right = loop(2, 2);
        route();

        List<Point2> same = path(sameSide);
        // The last indexes fix the bend counts: 2 bends for the same-side loop, 3 for the corner
        // loop and 4 for the opposite loop.
        assertEquals(List.of(0, 0), List.of(side(same.get(0)), side(same.get(3))));
        List<Point2> turn = path(corner);
        assertEquals(List.of(0, 1), List.of(side(turn.get(0)), side(turn.get(4))));
        List<Point2> across = path(opposite);
        assertEquals(List.of(0, 2), List.of(side(across.get(0)), side(across.get(5))));
        // the outer segment passes right of the node, beyond the right side's other loops
        double outerX = across.get(2).x;
        // Bends 2 and 3 share this x, so the segment between them is vertical.
        assertEquals(outerX, across.get(3).x, 0.0);
        for (Point2 p : path(right)) {
            assertTrue(outerX > p.x);
        }
        for (Point2 p : turn) {
            assertTrue(outerX > p.x);
        }
        assertFalse(touches(across, turn));
        assertFalse(touches(same, turn));
    }

    @Test
    public void fixedEndKeepsItsCoordinateOnItsSide() {
        Edge edge = loop(0, 0);
        sourceSides.put(edge, PortInfo.createFixed((byte) 8));
        // 12, 40 lies inside the box rather than on the left edge at x 0; the asserts check that
        // it is kept as given.
        graph.setSourcePoint(edge, new Point2(12, 40));
        route();

        List<Point2> path = path(edge);
        assertEquals(12, path.get(0).x, 0.0);
        assertEquals(40, path.get(0).y, 0.0);
        // the first bend leaves the left side at the fixed y
        assertEquals(40, path.get(1).y, 0.0);
        // The first bend lies 20 left of the left side, at the fixed y.
        assertEquals(-20, path.get(1).x, 0.0);
        assertEquals(3, side(path.get(path.size() - 1)));
    }

    @Test
    public void missingEndTakesTheOtherEndsSideByBitPriority() {
        // no source info: the target's bits 4 and 2 give bottom for both ends
        Edge bottom = loop(0, 6);
        // no target info: the source's bit 2 gives right for both ends
        Edge right = loop(2, 0);
        // For the target bits 6, PortMath.toDirection tests bit 8, then 1, then 4, which is set,
        // giving bottom, 2.
        route();

        List<Point2> down = path(bottom);
        assertEquals(List.of(2, 2), List.of(side(down.get(0)), side(down.get(down.size() - 1))));
        // Java keeps method and variable names apart, so side(side.get(0)) calls the method on a
        // point of the local list.
        List<Point2> side = path(right);
        assertEquals(List.of(1, 1), List.of(side(side.get(0)), side(side.get(side.size() - 1))));
    }
}
