/*
 * Item-selection listener used for two kinds of target, chosen by the kind byte. For kind 0 the
 * target is a SpinnerHolder, and a valid selection un-hides its drop-down list selection. For any
 * other kind, the target is a SearchView and the selected position goes to its n method.
 * Nothing-selected events are ignored for both kinds.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final byte kind;
    public final Object target;

    public SpinnerSelectionListener(byte b, Object obj) {
        this.kind = b;
        this.target = obj;
    }

    private final void onNothingSelectedInDropDown(AdapterView adapterView) {
    }

    private final void onNothingSelectedInSearch(AdapterView adapterView) {
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                // Position -1 is AdapterView.INVALID_POSITION, and in that case the list is left
                // as it is.
                if (i != -1) {
                    ListSelectionHost listSelectionHost = ((SpinnerHolder) this.target).dropDownList;
                    // When the holder has no drop-down list, the selection event does nothing.
                    if (listSelectionHost != null) {
                        listSelectionHost.setListSelectionHidden(false);
                    }
                }
                return;
            default:
                ((SearchView) this.target).n(i);
                return;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
