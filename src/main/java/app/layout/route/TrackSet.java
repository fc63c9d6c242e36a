/*
 * The self-loops of one node and the lanes of its four sides, three per side.
 */
package app.layout.route;

import app.reflect.EdgeList;

import java.awt.geom.Rectangle2D;

class TrackSet {
    final EdgeList edges = new EdgeList();
    // lanes[side][third], thirds in clockwise order along the side
    private final Lane[][] lanes = new Lane[4][3];
    private final double[] crossOffsets = new double[4];
    private final double spacing;

    TrackSet(Rectangle2D box, double spacing) {
        this.spacing = spacing;
        for (int side = 0; side < 4; side++) {
            for (int third = 0; third < 3; third++) {
                this.lanes[side][third] = new Lane(side, third, spacing);
            }
        }
        setBox(box);
    }

    void setBox(Rectangle2D box) {
        for (int side = 0; side < 4; side++) {
            for (int third = 0; third < 3; third++) {
                this.lanes[side][third].setBox(box);
            }
        }
    }

    /**
     * Restarts all slots, offsets and cross offsets.
     */
    void prepare() {
        for (int side = 0; side < 4; side++) {
            this.crossOffsets[side] = 0.0d;
            for (int third = 0; third < 3; third++) {
                this.lanes[side][third].prepare();
            }
        }
    }

    Lane counterClockwiseLane(int side) {
        return this.lanes[side][0];
    }

    Lane sameSideLane(int side) {
        return this.lanes[side][1];
    }

    Lane clockwiseLane(int side) {
        return this.lanes[side][2];
    }

    /**
     * One spacing beyond every offset handed out so far on the side's lanes and beyond its earlier
     * cross offsets.
     */
    double nextCrossOffset(int side) {
        double used = this.crossOffsets[side];
        for (int third = 0; third < 3; third++) {
            used = Math.max(used, this.lanes[side][third].usedOffset());
        }
        this.crossOffsets[side] = used + this.spacing;
        return this.crossOffsets[side];
    }
}
