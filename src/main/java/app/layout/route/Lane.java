/*
 * One third of a node side, where loop ends sit. Thirds run clockwise along the side, and a lane
 * counts its slots and offsets with Tracks. Slot 0 lies nearest the lane's corner: the
 * counter-clockwise end of the side for the counter-clockwise and middle thirds, the clockwise end
 * for the clockwise third, so later (outer) loops sit further from the corner and do not cross
 * earlier ones.
 */
package app.layout.route;

import app.geom.Point2;
import app.reflect.EdgeList;

import java.awt.geom.Rectangle2D;

class Lane {
    // Clockwise direction along each side, from the top.
    private static final double[] ALONG_X = new double[]{1.0d, 0.0d, -1.0d, 0.0d};
    private static final double[] ALONG_Y = new double[]{0.0d, 1.0d, 0.0d, -1.0d};
    final EdgeList edges = new EdgeList();
    /**
     * x of a left or right side, y of a top or bottom side.
     */
    double sideX;
    double sideY;
    private final int side;
    private final int third;
    private final double spacing;
    private final Track slots = new Track(0);
    private final Track offsets = new Track(0);
    // clockwise start of the third and its length
    private double startX;
    private double startY;
    private double length;

    Lane(int side, int third, double spacing) {
        this.side = side;
        this.third = third;
        this.spacing = spacing;
    }

    void setBox(Rectangle2D box) {
        this.sideX = this.side == 1 ? box.getMaxX() : box.getMinX();
        this.sideY = this.side == 2 ? box.getMaxY() : box.getMinY();
        double sideLength = (this.side & 1) == 0 ? box.getWidth() : box.getHeight();
        this.length = sideLength / 3.0d;
        // the side starts at its counter-clockwise corner
        this.startX = (this.side == 1 || this.side == 2 ? box.getMaxX() : box.getMinX()) + ALONG_X[this.side] * this.length * this.third;
        this.startY = (this.side >= 2 ? box.getMaxY() : box.getMinY()) + ALONG_Y[this.side] * this.length * this.third;
    }

    void prepare() {
        this.slots.current = this.slots.base;
        this.offsets.current = this.offsets.base;
    }

    int nextSlot() {
        return this.slots.current++;
    }

    /**
     * The slot's point among edges.size() evenly spaced points in this third, moved outward by
     * offset.
     */
    Point2 pointAt(int slot, double offset) {
        double step = this.length / (this.edges.size() + 1);
        double along = this.third == 2 ? this.length - (slot + 1) * step : (slot + 1) * step;
        return new Point2(xAt(along, offset), yAt(along, offset));
    }

    // The outward direction of a side is the reverse of the next side's clockwise direction.
    double xAt(double along, double offset) {
        return this.startX + ALONG_X[this.side] * along - ALONG_X[(this.side + 1) & 3] * offset;
    }

    double yAt(double along, double offset) {
        return this.startY + ALONG_Y[this.side] * along - ALONG_Y[(this.side + 1) & 3] * offset;
    }

    /**
     * spacing, 2 x spacing, ... in turn.
     */
    double nextOffset() {
        return ++this.offsets.current * this.spacing;
    }

    /**
     * Keeps later offsets of this lane beyond offset.
     */
    void reserveOffset(double offset) {
        this.offsets.current = Math.max(this.offsets.current, (int) Math.ceil(offset / this.spacing));
    }

    /**
     * The largest offset handed out since the last prepare, or 0.
     */
    double usedOffset() {
        return this.offsets.current * this.spacing;
    }
}
