/*
 * Declares the operations a selection component exposes: selecting, setting and restoring item
 * sets, showing and hiding, entering and leaving a selection mode, a listener hook and teardown.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public interface SelectionController {
    void selectAll();

    void deselectAll();

    void show();

    void setListener(SelectionListener listener);

    void hide();

    Set getSelectedItems();

    void clearAll();

    void onDestroy();

    void setSelectedItems(Set items);

    /**
     * Requires a LinkedHashSet, whose iteration follows insertion order, while setSelectedItems
     * accepts any Set.
     */
    void restoreSelection(LinkedHashSet selectedKeys);

    void setRange(SelectionRange range);

    void enterSelectionMode();

    void exitSelectionMode();
}
