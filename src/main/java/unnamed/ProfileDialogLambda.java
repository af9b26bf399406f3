/*
 * Turns one of the profile and text-input dialog handlers into a no-argument callback. It captures
 * a block, a Context and a MutableState, and when run passes all three, in that order, to the
 * handler picked by kind. Kinds 0 to 12 reach profile dialog handlers, kind 13 the keyboard-hiding
 * cancel, and any other kind the keyboard-hiding dismiss.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.ui.components.TextInputModalKt;
import com.zenvaria.tv.ui.screens.profile.ProfileDialogsKt;

public final class ProfileDialogLambda implements NoArgFunction {
    public final byte kind;
    public final NoArgFunction block;
    public final Context context;
    public final MutableState state;

    /**
     * The two constructors differ only in the order of the Context and state parameters. Both fill
     * the same fields, so either one can build any kind.
     */
    public ProfileDialogLambda(NoArgFunction block, Context context, MutableState mutableState, byte b) {
        this.kind = b;
        this.block = block;
        this.context = context;
        this.state = mutableState;
    }

    public ProfileDialogLambda(NoArgFunction block, MutableState mutableState, Context context, byte b) {
        this.kind = b;
        this.block = block;
        this.state = mutableState;
        this.context = context;
    }

    @Override // unnamed.NoArgFunction
    public final Object invoke() {
        // No kind is rejected. Values above 13, and negative ones, fall to hideKeyboardAndDismiss.
        switch (this.kind) {
            case 0:
                // From 0 to 11 each even kind confirms a dialog and the next odd kind cancels the
                // same dialog; kind 12 only closes.
                return ProfileDialogsKt.confirmProfileName(this.block, this.context, this.state);
            case 1:
                return ProfileDialogsKt.cancelProfileName(this.block, this.context, this.state);
            case 2:
                return ProfileDialogsKt.confirmProfilePin(this.block, this.context, this.state);
            case 3:
                return ProfileDialogsKt.cancelProfilePin(this.block, this.context, this.state);
            case 4:
                return ProfileDialogsKt.confirmProfileDelete(this.block, this.context, this.state);
            case 5:
                return ProfileDialogsKt.cancelProfileDelete(this.block, this.context, this.state);
            case 6:
                return ProfileDialogsKt.confirmAvatarChoice(this.block, this.context, this.state);
            case 7:
                return ProfileDialogsKt.cancelAvatarChoice(this.block, this.context, this.state);
            case 8:
                return ProfileDialogsKt.confirmProfileLock(this.block, this.context, this.state);
            case 9:
                return ProfileDialogsKt.cancelProfileLock(this.block, this.context, this.state);
            case 10:
                return ProfileDialogsKt.confirmProfileSwitch(this.block, this.context, this.state);
            case 11:
                return ProfileDialogsKt.cancelProfileSwitch(this.block, this.context, this.state);
            case 12:
                return ProfileDialogsKt.closeProfileDialog(this.block, this.context, this.state);
            case 13:
                return TextInputModalKt.hideKeyboardAndCancel(this.block, this.context, this.state);
            default:
                return TextInputModalKt.hideKeyboardAndDismiss(this.block, this.context, this.state);
        }
    }
}
