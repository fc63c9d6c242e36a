/*
 * Two objects held together.
 */
package app.util;

public final class NodePair {
    public final Object first;
    public final Object second;

    private NodePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The private constructor leaves of as the only way to build a pair; neither part is checked,
     * so null is kept.
     */
    public static NodePair of(Object first, Object second) {
        return new NodePair(first, second);
    }
}
