/*
 * Read access to a value per key, such as a node or an edge.
 */
package app.reflect;

public interface DataMap {
    Object get(Object key);
}
