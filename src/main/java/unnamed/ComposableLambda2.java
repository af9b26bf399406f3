/*
 * Captures every argument of one of three composables and replays the call when the compose
 * runtime invokes it with a Composer and a change mask. Neither constructor renders anything; they
 * only store values. invoke casts the two runtime arguments, picks the target from mode, and
 * forwards the stored fields in the order that target expects. The flags field holds a String for
 * the player-panel targets and a KeyboardActions for the login field, so mode and the type in
 * flags have to agree.
 */
package unnamed;

import androidx.compose.foundation.text.KeyboardActions;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.screens.login.LoginScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// mode selects which composable this lambda renders.
public final class ComposableLambda2 implements Function2 {
    public final byte mode;
    public final boolean text;
    public final int onValueChange;
    public final boolean label;
    public final String enabled;
    public final String readOnly;
    /**
     * A String for modes 0 and 1, a KeyboardActions for any other mode. invoke casts according to
     * mode, so a mismatched pair fails with ClassCastException.
     */
    public final Object flags;
    public final int maxLines;
    public final Function1 keyboardActions;
    public final NoArgFunction onDone;
    public final Modifier modifier;
    /**
     * changed and changedFlags are the caller's stored change masks. invoke receives a separate
     * mask as its second argument and passes it on as changedBits.
     */
    public final int changed;
    public final int changedFlags;

    /**
     * Login-field form: the mode is fixed to 2 and the KeyboardActions goes into flags. The
     * parameter order differs from the field order, so each argument is routed to the field that
     * loginInputField later reads in its slot.
     */
    public ComposableLambda2(String str, Function1 function1, String str2, int i, int i2, KeyboardActions keyboardActions2, NoArgFunction onDone, boolean z, boolean z2, Modifier modifier2, int i3, int i4) {
        this.mode = 2;
        this.enabled = str;
        this.keyboardActions = function1;
        this.readOnly = str2;
        this.onValueChange = i;
        this.maxLines = i2;
        this.flags = keyboardActions2;
        this.onDone = onDone;
        this.text = z;
        this.label = z2;
        this.modifier = modifier2;
        this.changed = i3;
        this.changedFlags = i4;
    }

    /**
     * Player-panel form: the caller supplies the mode byte and a String for flags. Passing a mode
     * other than 0 or 1 here leads invoke to cast that String to KeyboardActions, which throws.
     */
    public ComposableLambda2(boolean z, int i, boolean z2, String str, String str2, String str3, int i2, Function1 function1, NoArgFunction onDone, Modifier modifier2, int i3, int i4, byte b) {
        this.mode = b;
        this.text = z;
        this.onValueChange = i;
        this.label = z2;
        this.enabled = str;
        this.readOnly = str2;
        this.flags = str3;
        this.maxLines = i2;
        this.keyboardActions = function1;
        this.onDone = onDone;
        this.modifier = modifier2;
        this.changed = i3;
        this.changedFlags = i4;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.mode;
        Object extra = this.flags;
        // Only 0 and 1 have their own cases. Every other mode value, including the 2 set by the
        // login constructor, reaches the default branch.
        switch (b) {
            case 0: {
                String str = (String) extra;
                Composer composer = (Composer) obj;
                // The second runtime argument is unboxed from Integer, so a null or a non-Integer
                // value throws here before any composable runs.
                int changedBits = (Integer) obj2;
                return MobilePlayerPanelsKt.panelOptionRow(this.text, this.onValueChange, this.label, this.enabled, this.readOnly, str, this.maxLines, this.keyboardActions, this.onDone, this.modifier, this.changed, this.changedFlags, composer, changedBits);
            }
            case 1: {
                String str = (String) extra;
                Composer composer = (Composer) obj;
                int changedBits = (Integer) obj2;
                return MobilePlayerPanelsKt.panelOptionItem(this.text, this.onValueChange, this.label, this.enabled, this.readOnly, str, this.maxLines, this.keyboardActions, this.onDone, this.modifier, this.changed, this.changedFlags, composer, changedBits);
            }
            default: {
                KeyboardActions actions = (KeyboardActions) extra;
                Composer composer = (Composer) obj;
                int changedBits = (Integer) obj2;
                // The login call reuses fields in a different order than the panel calls: enabled
                // goes first and the stored boolean text comes after onDone.
                return LoginScreenKt.loginInputField(this.enabled, this.keyboardActions, this.readOnly, this.onValueChange, this.maxLines, actions, this.onDone, this.text, this.label, this.modifier, this.changed, this.changedFlags, composer, changedBits);
            }
        }
    }
}
