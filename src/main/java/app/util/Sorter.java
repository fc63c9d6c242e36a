/*
 * Int comparison and a stable range sort for object arrays.
 */
package app.util;

import java.util.Arrays;
import java.util.Comparator;

public final class Sorter {
    private Sorter() {
    }

    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }

    /**
     * Sorts array[from] to array[to - 1]; equal elements keep their order.
     */
    public static void sort(Object[] array, int from, int to, Comparator comparator) {
        Arrays.sort(array, from, to, comparator);
    }
}
