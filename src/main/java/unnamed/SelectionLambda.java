/*
 * Packs three different composable calls into one three-argument function, chosen by a kind byte.
 * The three arguments are the receiver, the composer and the change flags. The label and
 * onStateChange fields are typed Object so each kind can cast them to what its callee needs.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.selection.SelectableKt;
import androidx.compose.foundation.selection.ToggleableKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.semantics.Role;

import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class SelectionLambda implements Function3 {
    public final byte kind;
    public final boolean selected;
    public final boolean enabled;
    public final Object label;
    /**
     * Holds a MutableIntState for kind 0, a ZeroArgFunction for kind 1 and a Function1 otherwise.
     * A mismatch throws ClassCastException in invoke.
     */
    public final Object onStateChange;

    public SelectionLambda(boolean selected, boolean enabled, Object label, Object onStateChange, byte kind) {
        this.kind = kind;
        this.selected = selected;
        this.enabled = enabled;
        this.label = label;
        this.onStateChange = onStateChange;
    }

    @Override
    public final Object invoke(Object receiver, Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                // Kind 0 expects a BoxScope receiver and a String label.
                return ProfileSelectionScreenKt.profileCardContent(this.selected, this.enabled, (String) this.label, (MutableIntState) this.onStateChange, (BoxScope) receiver, (Composer) composer, ((Integer) changed).intValue());
            case 1:
                // Kind 1 and the default branch expect a Modifier receiver and a Role label.
                return SelectableKt.a(this.selected, this.enabled, (Role) this.label, (ZeroArgFunction) this.onStateChange, (Modifier) receiver, (Composer) composer, ((Integer) changed).intValue());
            default:
                return ToggleableKt.b(this.selected, this.enabled, (Role) this.label, (Function1) this.onStateChange, (Modifier) receiver, (Composer) composer, ((Integer) changed).intValue());
        }
    }
}
