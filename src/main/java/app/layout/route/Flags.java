/*
 * Holds the stop flag that the layout passes test; it stays 0, so they run to the end.
 */
package app.layout.route;

class Flags {
    static int stopFlag;
}
