/*
 * Turns the side bits of a PortInfo into a side index 0 top, 1 right, 2 bottom, 3 left.
 */
package app.layout.route;

public class PortMath {
    /**
     * Bit 1 gives 0, 2 gives 1, 4 gives 2 and 8 gives 3; no bit gives defaultSide; of several bits
     * the first of 8, 1, 4, 2 wins, the order OrthogonalEdgeRouter.sourcePort uses.
     */
    public static int toDirection(int side, int defaultSide) {
        if ((side & 8) != 0) {
            return 3;
        }
        if ((side & 1) != 0) {
            return 0;
        }
        if ((side & 4) != 0) {
            return 2;
        }
        if ((side & 2) != 0) {
            return 1;
        }
        return defaultSide;
    }
}
