/*
 * Keys of the data providers that give PortInfo for the source and target end of each edge.
 */
package app.layout;

public final class SideKind {
    public static final Object SOURCE_PORT_KEY = "SideKind.SOURCE_PORT_KEY";
    public static final Object TARGET_PORT_KEY = "SideKind.TARGET_PORT_KEY";

    private SideKind() {
    }
}
