/*
 * Lays out self-loop edges as orthogonal polylines around the node they sit on. The constructor
 * collects every self-loop; applyEdges takes them out of the graph and resetEdges reinserts them
 * with their points cleared. assignTracks then registers each loop in a per-node TrackSet, created
 * on first use, and in the lanes of its free ends. clearTracks advances a node's lane offsets the
 * same way the bend step does, and computeBends turns the node's current box and lane slots into
 * port points and bends. Sides are indexes 0 to 3 into DX and DY, and the turn between two ends is
 * taken modulo 4.
 */
package app.layout.route;

import app.geom.Point2;
import app.layout.BendBuilder;
import app.layout.LayoutGraph;
import app.layout.PortInfo;
import app.layout.SideKind;
import app.reflect.DataMap;
import app.reflect.Edge;
import app.reflect.EdgeCursor;
import app.reflect.EdgeList;
import app.reflect.ListCell;
import app.reflect.Node;
import app.reflect.NodeCursor;
import app.reflect.PointList;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes self-loops orthogonally around their node, using lanes on each side of the node.
 */
class OrthogonalEdgeRouter {
    private LayoutGraph graph;
    /**
     * The self-loops found by the constructor; every later pass walks this list, so loops added to
     * the graph afterwards are not routed.
     */
    private EdgeList edges;
    /**
     * Maps each Node to its TrackSet; filled only through trackOf, so a node has an entry only
     * once one of its loops was assigned or trackOf was called for it.
     */
    private Map nodeTracks;
    private PortMath portMath;
    private double spacing = 20.0d;
    /**
     * Fixes the order of each TrackSet's edge list, and computeBends walks that list in order when
     * taking slots and offsets, so this order decides which loop gets which slot and offset.
     */
    private Comparator comparator = new EdgeComparator(this);
    // Unit steps for the four sides, clockwise from the top.
    private static final double[] DX = new double[]{0.0d, 1.0d, 0.0d, -1.0d};
    /**
     * Even indexes are top and bottom, odd ones right and left, which is what the (side & 1) tests
     * rely on; e.g. side 1 gives DX 1, DY 0, so an offset of 20 moves a point 20 to the right.
     */
    private static final double[] DY = new double[]{-1.0d, 0.0d, 1.0d, 0.0d};
    private double margin;

    /**
     * Scans all graph edges once and keeps only those whose isSelfLoop is true; no other edge is
     * ever touched by this router.
     */
    public OrthogonalEdgeRouter(LayoutGraph layoutGraph, PortMath portMath) {
        boolean stop = Flags.stopFlag != 0;
        this.portMath = portMath;
        this.graph = layoutGraph;
        this.edges = new EdgeList();
        this.nodeTracks = new HashMap();
        EdgeCursor edgeCursor = layoutGraph.edges();
        while (edgeCursor.ok()) {
            if (edgeCursor.edge().isSelfLoop()) {
                this.edges.addEdge(edgeCursor.edge());
            }
            edgeCursor.next();
            if (stop) {
                return;
            }
        }
    }

    public void setSpacing(double d) {
        this.spacing = d;
    }

    public boolean hasEdges() {
        return this.edges.size() > 0;
    }

    /**
     * Removes every collected loop from the graph; the edges stay in the list, so resetEdges can
     * put the same objects back.
     */
    public void applyEdges() {
        boolean stop = Flags.stopFlag != 0;
        ListCell cell = this.edges.firstCell();
        while (cell != null) {
            this.graph.removeEdge((Edge) cell.getInfo());
            cell = cell.succ();
            if (stop) {
                return;
            }
        }
    }

    /**
     * Reinserts each loop and empties its layout points, so the bends computeBends later adds
     * through addPoint start from an empty path.
     */
    public void resetEdges() {
        boolean stop = Flags.stopFlag != 0;
        ListCell cell = this.edges.firstCell();
        while (cell != null) {
            this.graph.reinsertEdge((Edge) cell.getInfo());
            this.graph.getEdgeLayout(cell.getInfo()).clearPoints();
            cell = cell.succ();
            if (stop) {
                return;
            }
        }
    }

    /**
     * Drops the references to graph, list, map and port math; any later call that uses them fails
     * with a NullPointerException.
     */
    public void dispose() {
        this.graph = null;
        this.edges = null;
        this.nodeTracks = null;
        this.portMath = null;
    }

    /**
     * Returns the node's TrackSet, creating one from the node's box at that moment on first
     * request; computeBends calls setBox again with the box at its own time.
     */
    public TrackSet trackOf(Node node) {
        TrackSet trackSet = (TrackSet) this.nodeTracks.get(node);
        if (trackSet == null) {
            trackSet = new TrackSet(this.graph.getBox(node), this.spacing);
            this.nodeTracks.put(node, trackSet);
        }
        return trackSet;
    }

    /**
     * Tests the map without creating an entry, unlike trackOf; computeBends uses it so nodes
     * without loops get no TrackSet.
     */
    public boolean hasTracks(Node node) {
        return this.nodeTracks.containsKey(node);
    }

    /**
     * Must run before clearTracks and computeBends, which read the lanes and edge lists it fills.
     * Each loop is registered with its source node; a fixed end adds nothing to a lane, so lanes
     * count only the ends whose points this router chooses.
     */
    public void assignTracks() {
        boolean stop = Flags.stopFlag != 0;
        ListCell cell = this.edges.firstCell();
        while (cell != null) {
            Edge edge = (Edge) cell.getInfo();
            TrackSet trackSet = trackOf(edge.source());
            trackSet.edges.add(edge);
            PortInfo sourcePort = sourcePort(edge);
            PortInfo targetPort = targetPort(edge);
            boolean routeSource = !sourcePort.isFixed();
            boolean routeTarget = !targetPort.isFixed();
            // Both ends are turned into side indexes 0 to 3 in the same way in every pass, so
            // assignTracks, clearTracks and computeBends pick the same lanes for an edge.
            int sourceSide = PortMath.toDirection(sourcePort.getSide(), 2);
            int targetSide = PortMath.toDirection(targetPort.getSide(), 0);
            // number of clockwise quarter turns from the source side to the target side
            switch ((4 + targetSide - sourceSide) & 3) {
                // Adding 4 keeps the difference non-negative before masking: source 1 and target 0
                // give (4 + 0 - 1) & 3 = 3, one quarter turn counter-clockwise; source 0 and
                // target 2 give 2, opposite sides. Case 0 means both ends are on one side and both
                // use that side's sameSideLane.
                case 0:
                    if (routeSource) {
                        trackSet.sameSideLane(sourceSide).edges.add(edge);
                    }
                    if (routeTarget) {
                        trackSet.sameSideLane(targetSide).edges.add(edge);
                    }
                    break;
                // A quarter or half turn clockwise: the source joins the clockwise lane of its
                // side and the target the counter-clockwise lane of its side; the middle side of
                // case 2 gets no lane entry here and is served by cross offsets in computeBends.
                case 1:
                case 2:
                    if (routeSource) {
                        trackSet.clockwiseLane(sourceSide).edges.add(edge);
                    }
                    if (routeTarget) {
                        trackSet.counterClockwiseLane(targetSide).edges.add(edge);
                    }
                    break;
                // Three clockwise quarters, i.e. one counter-clockwise: the lane roles of the two
                // ends swap compared with cases 1 and 2.
                case 3:
                    if (routeSource) {
                        trackSet.counterClockwiseLane(sourceSide).edges.add(edge);
                    }
                    if (routeTarget) {
                        trackSet.clockwiseLane(targetSide).edges.add(edge);
                    }
                    break;
            }
            // Re-sorted after every insertion, so the list is in comparator order at every step,
            // not only after the last loop.
            trackSet.edges.sort(this.comparator);
            cell = cell.succ();
            if (stop) {
                return;
            }
        }
    }

    /**
     * Walks the node's loops and calls nextOffset on exactly the lanes the bend step of
     * computeBends uses for each turn case, plus nextCrossOffset on the middle side for opposite
     * ends. It ignores whether ports are fixed, and because it calls trackOf it creates an empty
     * TrackSet for a node that had none.
     */
    public void clearTracks(Node node) {
        boolean stop = Flags.stopFlag != 0;
        TrackSet trackSet = trackOf(node);
        ListCell cell = trackSet.edges.firstCell();
        while (cell != null) {
            Edge edge = (Edge) cell.getInfo();
            PortInfo sourcePort = sourcePort(edge);
            PortInfo targetPort = targetPort(edge);
            int sourceSide = PortMath.toDirection(sourcePort.getSide(), 2);
            int targetSide = PortMath.toDirection(targetPort.getSide(), 0);
            switch ((4 + targetSide - sourceSide) & 3) {
                case 0:
                    // Same-side loops take one offset shared by both bends, so only one nextOffset
                    // call here.
                    trackSet.sameSideLane(sourceSide).nextOffset();
                    break;
                case 1:
                    trackSet.clockwiseLane(sourceSide).nextOffset();
                    trackSet.counterClockwiseLane(targetSide).nextOffset();
                    break;
                case 2:
                    trackSet.clockwiseLane(sourceSide).nextOffset();
                    trackSet.nextCrossOffset((sourceSide + 1) & 3);
                    trackSet.counterClockwiseLane(targetSide).nextOffset();
                    break;
                case 3:
                    trackSet.counterClockwiseLane(sourceSide).nextOffset();
                    trackSet.clockwiseLane(targetSide).nextOffset();
                    break;
            }
            cell = cell.succ();
            if (stop) {
                return;
            }
        }
    }

    /**
     * For each node with a TrackSet, refreshes the box, calls prepare, then walks the loops in
     * sorted order. Each loop gets a start and end point on the node border, a bend just outside
     * each, and zero, one or two corner points between them; the sequence source bend, corners,
     * target bend is appended to the edge layout.
     */
    public void computeBends() {
        boolean stop = Flags.stopFlag != 0;
        NodeCursor nodeCursor = this.graph.nodes();
        while (nodeCursor.ok()) {
            Node node = nodeCursor.node();
            if (hasTracks(node)) {
                TrackSet trackSet = trackOf(node);
                // Reads the box again instead of using the one captured by trackOf, so lane
                // positions follow the node's current place and size.
                trackSet.setBox(this.graph.getBox(node));
                // Called after setBox and before any nextSlot or nextOffset of this pass.
                trackSet.prepare();
                PointList pointList = new PointList();
                ListCell cell = trackSet.edges.firstCell();
                while (cell != null) {
                    Edge edge = (Edge) cell.getInfo();
                    // One PointList is reused for every loop of the node, so it is emptied here.
                    pointList.clear();
                    PortInfo sourcePort = sourcePort(edge);
                    PortInfo targetPort = targetPort(edge);
                    int sourceSide = PortMath.toDirection(sourcePort.getSide(), 2);
                    int targetSide = PortMath.toDirection(targetPort.getSide(), 0);
                    Point2 sourcePoint = null;
                    Point2 targetPoint = null;
                    Point2 sourceBend = null;
                    Point2 targetBend = null;
                    int turn = (4 + targetSide - sourceSide) & 3;
                    if (!sourcePort.isFixed()) {
                        switch (turn) {
                            case 0: {
                                Lane lane = trackSet.sameSideLane(sourceSide);
                                // A free end takes the next slot of the lane it was assigned to in
                                // assignTracks, and the point is written back as the edge's source
                                // point.
                                sourcePoint = lane.pointAt(lane.nextSlot(), 0.0d);
                                break;
                            }
                            case 1:
                            case 2: {
                                Lane lane = trackSet.clockwiseLane(sourceSide);
                                sourcePoint = lane.pointAt(lane.nextSlot(), 0.0d);
                                break;
                            }
                            case 3: {
                                Lane lane = trackSet.counterClockwiseLane(sourceSide);
                                sourcePoint = lane.pointAt(lane.nextSlot(), 0.0d);
                                break;
                            }
                        }
                        this.graph.setSourcePoint(edge, sourcePoint);
                    } else {
                        // keep the fixed port, moved onto the node side
                        Point2 fixedPoint = this.graph.getSourcePoint(edge);
                        // Odd sides are left and right, so x comes from the side and y from the
                        // fixed point; e.g. a fixed point (12, 40) on side 3 becomes (sideX, 40).
                        // The projected point only anchors the bend; the stored source point is
                        // not changed.
                        if ((sourceSide & 1) == 1) {
                            sourcePoint = new Point2(trackSet.sameSideLane(sourceSide).sideX, fixedPoint.y);
                        } else {
                            sourcePoint = new Point2(fixedPoint.x, trackSet.sameSideLane(sourceSide).sideY);
                        }
                    }
                    // Mirror of the source end, with the lane roles swapped for turns 1, 2 and 3.
                    if (!targetPort.isFixed()) {
                        switch (turn) {
                            case 0: {
                                Lane lane = trackSet.sameSideLane(targetSide);
                                targetPoint = lane.pointAt(lane.nextSlot(), 0.0d);
                                break;
                            }
                            case 1:
                            case 2: {
                                Lane lane = trackSet.counterClockwiseLane(targetSide);
                                targetPoint = lane.pointAt(lane.nextSlot(), 0.0d);
                                break;
                            }
                            case 3: {
                                Lane lane = trackSet.clockwiseLane(targetSide);
                                targetPoint = lane.pointAt(lane.nextSlot(), 0.0d);
                                break;
                            }
                        }
                        this.graph.setTargetPoint(edge, targetPoint);
                    } else {
                        Point2 fixedPoint = this.graph.getTargetPoint(edge);
                        if ((targetSide & 1) == 1) {
                            targetPoint = new Point2(trackSet.sameSideLane(targetSide).sideX, fixedPoint.y);
                        } else {
                            targetPoint = new Point2(fixedPoint.x, trackSet.sameSideLane(targetSide).sideY);
                        }
                    }
                    // Each bend is the port point moved outward by an offset along its side's DX
                    // and DY.
                    switch (turn) {
                        case 0: {
                            Lane lane = trackSet.sameSideLane(sourceSide);
                            // Same-side loops use one offset for both bends; e.g. side 0 with
                            // points (10, 0) and (40, 0) and offset 20 gives bends (10, -20) and
                            // (40, -20), joined by one horizontal segment with no corner.
                            // reserveOffset is then called with that offset.
                            double offset = lane.nextOffset();
                            lane.reserveOffset(offset);
                            sourceBend = new Point2(sourcePoint.x + (DX[sourceSide] * offset), sourcePoint.y + (DY[sourceSide] * offset));
                            targetBend = new Point2(targetPoint.x + (DX[targetSide] * offset), targetPoint.y + (DY[targetSide] * offset));
                            break;
                        }
                        case 1: {
                            double sourceOffset = trackSet.clockwiseLane(sourceSide).nextOffset();
                            sourceBend = new Point2(sourcePoint.x + (DX[sourceSide] * sourceOffset), sourcePoint.y + (DY[sourceSide] * sourceOffset));
                            double targetOffset = trackSet.counterClockwiseLane(targetSide).nextOffset();
                            targetBend = new Point2(targetPoint.x + (DX[targetSide] * targetOffset), targetPoint.y + (DY[targetSide] * targetOffset));
                            // One corner joins the two bends: with source side 0 at (10, 0) and
                            // target side 1 at (50, 30), offsets of 20 give bends (10, -20) and
                            // (70, 30), and the corner (70, -20) takes x from the target bend and
                            // y from the source bend. For an odd source side the roles of x and y
                            // swap.
                            if ((sourceSide & 1) == 0) {
                                pointList.add(new Point2(targetBend.x, sourceBend.y));
                            } else {
                                pointList.add(new Point2(sourceBend.x, targetBend.y));
                            }
                            break;
                        }
                        case 2: {
                            // opposite sides: the loop passes along the side in between
                            int middleSide = (sourceSide + 1) & 3;
                            double sourceOffset = trackSet.clockwiseLane(sourceSide).nextOffset();
                            sourceBend = new Point2(sourcePoint.x + (DX[sourceSide] * sourceOffset), sourcePoint.y + (DY[sourceSide] * sourceOffset));
                            double targetOffset = trackSet.counterClockwiseLane(targetSide).nextOffset();
                            targetBend = new Point2(targetPoint.x + (DX[targetSide] * targetOffset), targetPoint.y + (DY[targetSide] * targetOffset));
                            // middleSide is one step clockwise from the source; e.g. source 0 and
                            // target 2 give middle side 1. The outer segment lies at crossOffset
                            // from that side's counter-clockwise lane, and two corners connect it
                            // to the bends.
                            Lane middleLane = trackSet.counterClockwiseLane(middleSide);
                            double crossOffset = trackSet.nextCrossOffset(middleSide);
                            // On an even middle side the outer segment is horizontal at y,
                            // otherwise vertical at x; the corners keep each bend's other
                            // coordinate, so every segment stays axis-parallel.
                            if ((middleSide & 1) == 0) {
                                double y = middleLane.yAt(0.0d, crossOffset);
                                pointList.add(new Point2(sourceBend.x, y));
                                pointList.add(new Point2(targetBend.x, y));
                            } else {
                                double x = middleLane.xAt(0.0d, crossOffset);
                                pointList.add(new Point2(x, sourceBend.y));
                                pointList.add(new Point2(x, targetBend.y));
                            }
                            break;
                        }
                        case 3: {
                            double sourceOffset = trackSet.counterClockwiseLane(sourceSide).nextOffset();
                            sourceBend = new Point2(sourcePoint.x + (DX[sourceSide] * sourceOffset), sourcePoint.y + (DY[sourceSide] * sourceOffset));
                            double targetOffset = trackSet.clockwiseLane(targetSide).nextOffset();
                            targetBend = new Point2(targetPoint.x + (DX[targetSide] * targetOffset), targetPoint.y + (DY[targetSide] * targetOffset));
                            // Same corner rule as case 1; only the lanes that supply the offsets
                            // differ.
                            if ((sourceSide & 1) == 0) {
                                pointList.add(new Point2(targetBend.x, sourceBend.y));
                            } else {
                                pointList.add(new Point2(sourceBend.x, targetBend.y));
                            }
                            break;
                        }
                    }
                    // The bends go around the corners so the list runs from the source end to the
                    // target end; the port points themselves are not part of it.
                    pointList.addFirst(sourceBend);
                    pointList.addLast(targetBend);
                    BendBuilder edgeLayout = this.graph.getEdgeLayout(edge);
                    ListCell pointCell = pointList.firstCell();
                    while (pointCell != null) {
                        Point2 point = (Point2) pointCell.getInfo();
                        // Points are appended to what the edge layout already holds; resetEdges is
                        // what empties it.
                        edgeLayout.addPoint(point.x, point.y);
                        pointCell = pointCell.succ();
                        if (stop) {
                            break;
                        }
                    }
                    if (stop) {
                        break;
                    }
                    cell = cell.succ();
                }
            }
            nodeCursor.next();
            if (stop) {
                return;
            }
        }
    }

    /**
     * Reads the source port info from the graph's source-port data provider. When it is missing or
     * isAny, the target end's info is used instead, reduced to one side by the fixed bit priority
     * 8, 1, 4, then 2; with no usable target info the result is PortInfo.create((byte) 1).
     */
    PortInfo sourcePort(Edge edge) {
        DataMap provider = this.graph.getDataProvider(SideKind.SOURCE_PORT_KEY);
        PortInfo portInfo = null;
        if (provider != null) {
            portInfo = (PortInfo) provider.get(edge);
        }
        if (portInfo == null || portInfo.isAny()) {
            // fall back to the side given for the other end
            DataMap otherProvider = this.graph.getDataProvider(SideKind.TARGET_PORT_KEY);
            if (otherProvider == null) {
                return PortInfo.create((byte) 1);
            }
            PortInfo otherInfo = (PortInfo) otherProvider.get(edge);
            if (otherInfo == null || otherInfo.isAny()) {
                return PortInfo.create((byte) 1);
            }
            if (otherInfo.hasSideBit8()) {
                return PortInfo.create((byte) 8);
            }
            if (otherInfo.hasSideBit1()) {
                return PortInfo.create((byte) 1);
            }
            if (otherInfo.hasSideBit4()) {
                return PortInfo.create((byte) 4);
            }
            if (otherInfo.hasSideBit2()) {
                return PortInfo.create((byte) 2);
            }
        }
        return portInfo;
    }

    /**
     * Mirror of sourcePort, reading the target key first and falling back to the source key; with
     * no usable info on either end the default is PortInfo.create((byte) 8) instead of 1.
     */
    PortInfo targetPort(Edge edge) {
        DataMap provider = this.graph.getDataProvider(SideKind.TARGET_PORT_KEY);
        PortInfo portInfo = null;
        if (provider != null) {
            portInfo = (PortInfo) provider.get(edge);
        }
        if (portInfo == null || portInfo.isAny()) {
            // fall back to the side given for the other end
            DataMap otherProvider = this.graph.getDataProvider(SideKind.SOURCE_PORT_KEY);
            if (otherProvider == null) {
                return PortInfo.create((byte) 8);
            }
            PortInfo otherInfo = (PortInfo) otherProvider.get(edge);
            if (otherInfo == null || otherInfo.isAny()) {
                return PortInfo.create((byte) 8);
            }
            if (otherInfo.hasSideBit8()) {
                return PortInfo.create((byte) 8);
            }
            if (otherInfo.hasSideBit1()) {
                return PortInfo.create((byte) 1);
            }
            if (otherInfo.hasSideBit4()) {
                return PortInfo.create((byte) 4);
            }
            if (otherInfo.hasSideBit2()) {
                return PortInfo.create((byte) 2);
            }
        }
        return portInfo;
    }

    public void setMargin(double d) {
        this.margin = d;
    }
}
