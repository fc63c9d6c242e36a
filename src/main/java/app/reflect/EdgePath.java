/*
 * A doubly linked list of ListCells; layers, node pairs, edge lists and point lists use it.
 */
package app.reflect;

import java.util.Arrays;
import java.util.Comparator;

public class EdgePath {
    ListCell first;
    ListCell last;
    int size;

    /**
     * Appends o and returns its new cell.
     */
    public ListCell add(Object o) {
        return insertAt(o, null);
    }

    /**
     * Puts o into a new cell just before cell; a null cell appends.
     */
    public ListCell insertAt(Object o, ListCell cell) {
        ListCell created = new ListCell(o);
        created.succ = cell;
        created.pred = cell == null ? this.last : cell.pred;
        if (created.pred == null) {
            this.first = created;
        } else {
            created.pred.succ = created;
        }
        if (cell == null) {
            this.last = created;
        } else {
            cell.pred = created;
        }
        this.size++;
        return created;
    }

    public void removeCell(ListCell cell) {
        if (cell.pred == null) {
            this.first = cell.succ;
        } else {
            cell.pred.succ = cell.succ;
        }
        if (cell.succ == null) {
            this.last = cell.pred;
        } else {
            cell.succ.pred = cell.pred;
        }
        cell.pred = null;
        cell.succ = null;
        this.size--;
    }

    public ListCell firstCell() {
        return this.first;
    }

    public int size() {
        return this.size;
    }

    /**
     * Stable sort of the infos; the cells keep their places and take the sorted infos in order.
     */
    public void sort(Comparator comparator) {
        Object[] infos = new Object[this.size];
        int i = 0;
        for (ListCell cell = this.first; cell != null; cell = cell.succ) {
            infos[i++] = cell.info;
        }
        Arrays.sort(infos, comparator);
        i = 0;
        for (ListCell cell = this.first; cell != null; cell = cell.succ) {
            cell.info = infos[i++];
        }
    }
}
