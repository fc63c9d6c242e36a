/*
 * An immutable point.
 */
package app.geom;

public final class Point2 {
    public final double x;
    public final double y;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public String toString() {
        // Uses Java's double-to-string form, so a point at 30, 30 prints as (30.0, 30.0).
        return "(" + this.x + ", " + this.y + ")";
    }
}
