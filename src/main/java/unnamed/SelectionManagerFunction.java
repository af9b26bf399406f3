/*
 * Wraps a SelectionManager as a one-argument Kotlin function, so one class can serve as nine
 * different callbacks. The kind is fixed at construction and picks which static helper gets the
 * manager and the argument. Kind 0 goes to SelectionContainerKt with a DisposableEffectScope.
 * Kinds 1 to 7 go to SelectionManager helpers taking Long, LayoutCoordinates, FocusState, Boolean
 * or Selection.
 */
package unnamed;

import androidx.compose.foundation.text.selection.Selection;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.layout.LayoutCoordinates;

import kotlin.jvm.functions.Function1;

/**
 * Forwards its argument to one of the selection manager callbacks, chosen by {@link #kind}.
 */
public final class SelectionManagerFunction implements Function1 {
    public final byte kind;
    public final SelectionManager manager;

    public SelectionManagerFunction(SelectionManager manager, byte kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object argument) {
        SelectionManager selectionManager = this.manager;
        // The argument is cast to the chosen helper's parameter type, so a kind used with the
        // wrong argument fails with a ClassCastException.
        switch (this.kind) {
            case 0:
                return SelectionContainerKt.a(selectionManager, (DisposableEffectScope) argument);
            case 1:
                return SelectionManager.e(selectionManager, (Long) argument);
            case 2:
                return SelectionManager.h(selectionManager, (Long) argument);
            case 3:
                return SelectionManager.g(selectionManager, (LayoutCoordinates) argument);
            case 4:
                return SelectionManager.n(selectionManager, (FocusState) argument);
            case 5:
                return SelectionManager.o(selectionManager, (Boolean) argument);
            case 6:
                return SelectionManager.f(selectionManager, (LayoutCoordinates) argument);
            case 7:
                return SelectionManager.m(selectionManager, (Selection) argument);
            // Every kind outside 0 to 7, including negative bytes, lands here and is cast to Long.
            default:
                return SelectionManager.d(selectionManager, (Long) argument);
        }
    }
}
