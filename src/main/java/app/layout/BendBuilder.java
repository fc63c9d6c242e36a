/*
 * The bends of one edge, in order from its source end to its target end.
 */
package app.layout;

import app.geom.Point2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BendBuilder {
    private final List points = new ArrayList();

    public void clearPoints() {
        this.points.clear();
    }

    public void addPoint(double x, double y) {
        this.points.add(new Point2(x, y));
    }

    /**
     * The bends as Point2 objects, read-only.
     */
    public List getPoints() {
        return Collections.unmodifiableList(this.points);
    }
}
