/*
 * Random-access List contract that adds freeze, isFrozen and getItemAt by index.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface RandomAccessList<E> extends List<E>, RandomAccess {
    void freeze();

    ListItem getItemAt(int index);

    boolean isFrozen();
}
