/*
 * Orders a node's self-loops by the turn between their end sides: same-side loops first, then
 * one-corner loops, then loops between opposite sides, so inner loops take the inner slots and
 * offsets. Used with a stable sort, so loops of one rank keep their insertion order.
 */
package app.layout.route;

import app.reflect.Edge;

import java.util.Comparator;

class EdgeComparator implements Comparator {
    private final OrthogonalEdgeRouter router;

    EdgeComparator(OrthogonalEdgeRouter router) {
        this.router = router;
    }

    public int compare(Object first, Object second) {
        return Integer.compare(rank((Edge) first), rank((Edge) second));
    }

    // 0 for turn 0, 1 for turns 1 and 3, 2 for turn 2
    private int rank(Edge edge) {
        int sourceSide = PortMath.toDirection(this.router.sourcePort(edge).getSide(), 2);
        int targetSide = PortMath.toDirection(this.router.targetPort(edge).getSide(), 0);
        int turn = (4 + targetSide - sourceSide) & 3;
        return turn == 3 ? 1 : turn;
    }
}
