/*
 * Holds a fixed base int and a current value that starts equal to it.
 */
package app.layout.route;

class Track {
    final int base;
    int current;

    Track(int base) {
        this.base = base;
        this.current = base;
    }
}
