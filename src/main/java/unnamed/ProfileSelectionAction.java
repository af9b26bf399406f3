/*
 * Zero-argument callback that captures a flag, a profile UI state, an actions object and two
 * mutable states, then hands all five, in that order, to one of two profile-screen handlers chosen
 * by kind.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.ui.screens.profile.ProfileSelectionActions;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.profile.ProfileUiState;

public final class ProfileSelectionAction implements ZeroArgFunction {
    public final byte kind;
    public final boolean flag;
    public final ProfileUiState uiState;
    public final ProfileSelectionActions actions;
    public final MutableState selectedState;
    public final MutableState editState;

    public ProfileSelectionAction(boolean flag, ProfileUiState uiState, ProfileSelectionActions actions, MutableState selectedState, MutableState editState, byte kind) {
        this.kind = kind;
        this.flag = flag;
        this.uiState = uiState;
        this.actions = actions;
        this.selectedState = selectedState;
        this.editState = editState;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        MutableState editState = this.editState;
        MutableState selectedState = this.selectedState;
        ProfileSelectionActions actions = this.actions;
        ProfileUiState uiState = this.uiState;
        boolean flag = this.flag;
        // Kind 0 runs the primary handler; every other byte value, not just 1, runs the secondary
        // one.
        switch (kind) {
            case 0:
                return ProfileSelectionScreenKt.onPrimaryProfileAction(flag, uiState, actions, selectedState, editState);
            default:
                return ProfileSelectionScreenKt.onSecondaryProfileAction(flag, uiState, actions, selectedState, editState);
        }
    }
}
