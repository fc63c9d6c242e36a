/*
 * A directed edge, linked into its source's out-edge list and its target's in-edge list.
 */
package app.reflect;

public class Edge {
    final Node source;
    final Node target;
    Edge prevOut;
    Edge nextOut;
    Edge prevIn;
    Edge nextIn;

    public Edge(Node source, Node target) {
        this.source = source;
        this.target = target;
    }

    public Node source() {
        return this.source;
    }

    public Node target() {
        return this.target;
    }

    public Edge nextOutEdge() {
        return this.nextOut;
    }

    public Edge nextInEdge() {
        return this.nextIn;
    }

    public boolean isSelfLoop() {
        return this.source == this.target;
    }

    /**
     * Links this edge among the source's out-edges next to outRef and among the target's in-edges
     * next to inRef: after the reference when its direction is 0, else before it; a null reference
     * appends.
     */
    public void link(Edge outRef, int outDirection, Edge inRef, int inDirection) {
        Node v = this.source;
        Node w = this.target;
        Edge outPrev = outRef == null ? v.lastOut : outDirection == 0 ? outRef : outRef.prevOut;
        this.prevOut = outPrev;
        this.nextOut = outPrev == null ? v.firstOut : outPrev.nextOut;
        if (outPrev == null) {
            v.firstOut = this;
        } else {
            outPrev.nextOut = this;
        }
        if (this.nextOut == null) {
            v.lastOut = this;
        } else {
            this.nextOut.prevOut = this;
        }
        v.outDegree++;
        Edge inPrev = inRef == null ? w.lastIn : inDirection == 0 ? inRef : inRef.prevIn;
        this.prevIn = inPrev;
        this.nextIn = inPrev == null ? w.firstIn : inPrev.nextIn;
        if (inPrev == null) {
            w.firstIn = this;
        } else {
            inPrev.nextIn = this;
        }
        if (this.nextIn == null) {
            w.lastIn = this;
        } else {
            this.nextIn.prevIn = this;
        }
        w.inDegree++;
    }

    /**
     * Takes this edge out of both adjacency lists.
     */
    public void unlink() {
        if (this.prevOut == null) {
            this.source.firstOut = this.nextOut;
        } else {
            this.prevOut.nextOut = this.nextOut;
        }
        if (this.nextOut == null) {
            this.source.lastOut = this.prevOut;
        } else {
            this.nextOut.prevOut = this.prevOut;
        }
        this.source.outDegree--;
        if (this.prevIn == null) {
            this.target.firstIn = this.nextIn;
        } else {
            this.prevIn.nextIn = this.nextIn;
        }
        if (this.nextIn == null) {
            this.target.lastIn = this.prevIn;
        } else {
            this.nextIn.prevIn = this.prevIn;
        }
        this.target.inDegree--;
        this.prevOut = null;
        this.nextOut = null;
        this.prevIn = null;
        this.nextIn = null;
    }
}
