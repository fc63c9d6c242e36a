/*
 * Where an edge end may sit: side bits 1 top, 2 right, 4 bottom and 8 left, and whether the end's
 * point is fixed. An info with no side bit that is not fixed allows any place.
 */
package app.layout;

public final class PortInfo {
    private final byte side;
    private final boolean fixed;

    private PortInfo(byte side, boolean fixed) {
        this.side = side;
        this.fixed = fixed;
    }

    public static PortInfo create(byte side) {
        return new PortInfo(side, false);
    }

    /**
     * An end that keeps the point the graph holds for it, on the given side.
     */
    public static PortInfo createFixed(byte side) {
        return new PortInfo(side, true);
    }

    public boolean isFixed() {
        return this.fixed;
    }

    public byte getSide() {
        return this.side;
    }

    public boolean isAny() {
        return this.side == 0 && !this.fixed;
    }

    public boolean hasSideBit1() {
        return (this.side & 1) != 0;
    }

    public boolean hasSideBit2() {
        return (this.side & 2) != 0;
    }

    public boolean hasSideBit4() {
        return (this.side & 4) != 0;
    }

    public boolean hasSideBit8() {
        return (this.side & 8) != 0;
    }
}
