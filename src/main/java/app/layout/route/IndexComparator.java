/*
 * Orders edges by indexes at the source node's index when byStart is set, else at the target
 * node's index, via Sorter.compare; the array needs an entry for every such index.
 */
package app.layout.route;

import app.reflect.Edge;
import app.util.Sorter;

import java.util.Comparator;

class IndexComparator implements Comparator {
    boolean byStart;
    int[] indexes;

    IndexComparator(int[] indexes, boolean byStart) {
        this.indexes = indexes;
        this.byStart = byStart;
    }

    public int compare(Object first, Object second) {
        if (this.byStart) {
            return Sorter.compare(this.indexes[((Edge) first).source().index()], this.indexes[((Edge) second).source().index()]);
        }
        return Sorter.compare(this.indexes[((Edge) first).target().index()], this.indexes[((Edge) second).target().index()]);
    }
}
