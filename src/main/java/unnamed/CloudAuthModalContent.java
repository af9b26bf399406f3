/*
 * Compose content lambda for the pair modal, invoked with the usual scope, Composer and
 * changed-flags triple. The kind byte chooses between a Box-scoped and a BoxWithConstraints-scoped
 * content function. Both functions receive the same captured loading flag, focus requester,
 * confirm and cancel callbacks, selection state, email, password and buttons-enabled flag.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.components.CloudAuthModalsKt;

import kotlin.jvm.functions.Function3;

public final class CloudAuthModalContent implements Function3 {

    public final byte kind;
    public final boolean loading;
    public final FocusRequester focusRequester;
    public final ZeroArgFunction onConfirm;
    public final ZeroArgFunction onCancel;
    public final MutableIntState selectedIndex;
    public final String email;
    public final String password;
    public final boolean buttonsEnabled;

    /**
     * Arguments are positional: z becomes loading, str the email, str2 the password and z2 the
     * buttons flag. The kind byte comes last in the argument list but is stored first.
     */
    public CloudAuthModalContent(boolean z, FocusRequester focusRequester, ZeroArgFunction onConfirm, ZeroArgFunction onCancel, MutableIntState selectedIndex, String str, String str2, boolean z2, byte kind) {
        this.kind = kind;
        this.loading = z;
        this.focusRequester = focusRequester;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.selectedIndex = selectedIndex;
        this.email = str;
        this.password = str2;
        this.buttonsEnabled = z2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte b = this.kind;
        switch (b) {
            case 0:
                // The third argument must be a boxed Integer holding the changed flags, and the
                // first must match the scope type for this kind, or the casts throw.
                return CloudAuthModalsKt.pairModalBoxContent(this.loading, this.focusRequester, this.onConfirm, this.onCancel, this.selectedIndex, this.email, this.password, this.buttonsEnabled, (BoxScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            // Every kind other than 0 takes this branch.
            default:
                return CloudAuthModalsKt.pairModalConstraintsContent(this.loading, this.focusRequester, this.onConfirm, this.onCancel, this.selectedIndex, this.email, this.password, this.buttonsEnabled, (BoxWithConstraintsScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
