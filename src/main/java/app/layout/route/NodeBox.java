/*
 * Plain holder pairing a list of nodes with a Rectangle2D bounds.
 */
package app.layout.route;

import java.awt.geom.Rectangle2D;
import java.util.List;

final class NodeBox {
    public List nodes;
    public Rectangle2D bounds;
}
