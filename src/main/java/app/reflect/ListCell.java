/*
 * One cell of an EdgePath: holds its info object and links to its neighbours.
 */
package app.reflect;

public class ListCell {
    Object info;
    ListCell pred;
    ListCell succ;

    ListCell(Object info) {
        this.info = info;
    }

    public Object getInfo() {
        return this.info;
    }

    public ListCell succ() {
        return this.succ;
    }

    public ListCell pred() {
        return this.pred;
    }
}
