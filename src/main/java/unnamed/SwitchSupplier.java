/*
 * Zero-argument content slot that captures a boolean and a target. It forwards both to one of six
 * calls chosen by kind, casting the target to the type that call expects.
 */
package unnamed;

import androidx.compose.foundation.text.BasicTextFieldKt;
import androidx.compose.foundation.text.CoreTextFieldKt;
import androidx.compose.foundation.text.input.internal.LegacyPlatformTextInputServiceAdapter;
import androidx.compose.material3.ExposedDropdownMenuKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ZenvariaApplication;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterActions;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterSpecsKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveDrawerWorkspaceKt;

public final class SwitchSupplier implements ContentSlot {
    public final boolean flag;
    public final Object target;
    public final byte kind;

    /**
     * Argument order is flag, target, kind. The kind must match the target's type, or invoke fails
     * with a ClassCastException.
     */
    public SwitchSupplier(boolean z, Object obj, byte b) {
        this.kind = b;
        this.flag = z;
        this.target = obj;
    }

    // kind selects which captured call runs.
    @Override
    public final Object invoke() {
        // Kinds 0 to 4 match directly; 5 and any other value reach the live drawer call with the
        // target cast to State.
        switch (this.kind) {
            case 0:
                return ZenvariaApplication.applyFlag((ZenvariaApplication) this.target, this.flag);
            case 1:
                return BasicTextFieldKt.k(this.flag, (TextInputState) this.target);
            case 2:
                return CoreTextFieldKt.o(this.flag, (LegacyPlatformTextInputServiceAdapter) this.target);
            case 3:
                return DiscoverFilterSpecsKt.toggleFilterAction(this.flag, (DiscoverFilterActions) this.target);
            case 4:
                return ExposedDropdownMenuKt.b(this.flag, (FocusRequester) this.target);
            default:
                return LiveDrawerWorkspaceKt.onDrawerStateChange(this.flag, (State) this.target);
        }
    }

    /**
     * Shortcut for kind 0, taking the application first and the flag second.
     */
    public SwitchSupplier(ZenvariaApplication zenvariaApplication, boolean z) {
        this.kind = (byte) 0;
        this.target = zenvariaApplication;
        this.flag = z;
    }
}
