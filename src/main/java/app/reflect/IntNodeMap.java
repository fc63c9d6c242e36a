/*
 * A DataMap from nodes to objects or ints, keyed by the node itself so entries survive the
 * renumbering of node indexes when nodes are removed.
 */
package app.reflect;

import java.util.HashMap;
import java.util.Map;

public class IntNodeMap implements DataMap {
    private final Map values = new HashMap();

    public Object get(Object node) {
        return this.values.get(node);
    }

    public void set(Object node, Object value) {
        this.values.put(node, value);
    }

    public void setInt(Object node, int value) {
        this.values.put(node, Integer.valueOf(value));
    }

    /**
     * 0 for a node with no int value.
     */
    public int getInt(Object node) {
        Object value = this.values.get(node);
        return value instanceof Integer ? ((Integer) value).intValue() : 0;
    }

    /**
     * Drops every entry.
     */
    public void clear() {
        this.values.clear();
    }
}
