/*
 * A List that also exposes its items, a finish hook and a next value.
 */
package unnamed;

import java.util.List;

public interface ExtendedList extends List {
    List getItems();

    void onFinish();

    Object nextValue();
}
