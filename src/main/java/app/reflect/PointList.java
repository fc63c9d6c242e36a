/*
 * An EdgePath of points that can be emptied and grown at either end.
 */
package app.reflect;

public class PointList extends EdgePath {
    public void clear() {
        this.first = null;
        this.last = null;
        this.size = 0;
    }

    public ListCell addFirst(Object o) {
        return insertAt(o, this.first);
    }

    public ListCell addLast(Object o) {
        return add(o);
    }
}
