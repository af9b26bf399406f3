/*
 * Packs the arguments of one of five screen handlers into nine shared fields and calls that
 * handler when invoked with no arguments. Each constructor sets caseIndex to a value from 0 to 4
 * and spreads its nine parameters over primaryState, secondaryState, tertiaryState and capturedA
 * to capturedF in its own order. invoke casts the fields back and passes them so that each handler
 * receives the values in exactly the order its constructor took them. Changing a constructor's
 * assignments therefore requires the matching case in invoke to change too; otherwise a cast fails
 * or a value reaches the wrong parameter. The constructors are told apart by parameter types
 * alone.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.data.model.Episode;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayerKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

// Holds captured screen state and forwards it to the callback chosen by caseIndex.
public final class ScreenStateLambda implements ZeroArgFunction {
    /**
     * Set only by the constructors; values 0 through 3 have their own case and 4 falls to the
     * default.
     */
    public final byte caseIndex;

    public final MutableState primaryState;
    /**
     * Fields typed Object hold a different type in each case, such as a List, CoroutineScope,
     * DetailsViewModel or FocusRequester, and are cast back in invoke.
     */
    public final Object secondaryState;
    public final Object tertiaryState;
    public final MutableState capturedA;
    public final Object capturedB;
    public final Object capturedC;
    public final Object capturedD;
    public final MutableState capturedE;
    public final Object capturedF;

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0: {
                // Case 0 comes from the constructor that takes nine MutableState values and passes
                // them in field declaration order.
                return ArvioMobilePlayerKt.handleStateChange(this.primaryState, (MutableState)this.secondaryState, (MutableState)this.tertiaryState, this.capturedA, (MutableState)this.capturedB, (MutableState)this.capturedC, (MutableState)this.capturedD, this.capturedE, (MutableState)this.capturedF);
            }
            case 1: {
                // Case 1 comes from the constructor that starts with a ZeroArgFunction followed by
                // MutableStates; that function is kept in capturedF and goes first.
                return ArvioMobilePlayerKt.handleStateChangeWithCallback((ZeroArgFunction)this.capturedF, this.primaryState, (MutableState)this.secondaryState, (MutableState)this.tertiaryState, this.capturedA, (MutableState)this.capturedB, (MutableState)this.capturedC, (MutableState)this.capturedD, this.capturedE);
            }
            case 2: {
                // Case 2 comes from the constructor that starts with a State and a
                // DetailsViewModel.
                return DetailsScreenKt.handleEpisodeSelection((State)this.capturedB, (DetailsViewModel)this.capturedC, (Episode)this.capturedD, this.primaryState, (MutableLongState)this.capturedE, (MutableState)this.secondaryState, (MutableState)this.tertiaryState, (MutableIntState)this.capturedF, this.capturedA);
            }
            case 3: {
                // Case 3 comes from the constructor that starts with a List and a CoroutineScope.
                return PlayerScreenKt.handleTrackListFocus((List)this.secondaryState, (CoroutineScope)this.tertiaryState, (MutableIntState)this.capturedA, (MutableIntState)this.capturedB, (State)this.capturedC, (MutableIntState)this.capturedD, (MutableIntState)this.capturedE, this.primaryState, (FocusRequester)this.capturedF);
            }
            default: {
                // Reached only for caseIndex 4, from the constructor that starts with a
                // ZeroArgFunction followed by a List; that List sits in capturedC here but in
                // secondaryState for case 3.
                return SettingsScreenKt.handleSettingsItemAction((ZeroArgFunction)this.capturedB, (List)this.capturedC, this.primaryState, (MutableState)this.secondaryState, (MutableIntState)this.capturedD, (MutableState)this.tertiaryState, this.capturedA, (MutableIntState)this.capturedE, (MutableIntState)this.capturedF);
            }
        }
    }

    /**
     * Fields are filled out of declaration order so that invoke can pass them back in parameter
     * order.
     */
    public ScreenStateLambda(State derivedState, DetailsViewModel viewModel, Episode episode, MutableState selectionState, MutableLongState positionState, MutableState seekToPosition, MutableState isPlaying, MutableIntState currentQualityIndex, MutableState episodeIndex) {
        super();
        this.caseIndex = 2;
        this.capturedB = derivedState;
        this.capturedC = viewModel;
        this.capturedD = episode;
        this.primaryState = selectionState;
        this.capturedE = positionState;
        this.secondaryState = seekToPosition;
        this.tertiaryState = isPlaying;
        this.capturedF = currentQualityIndex;
        this.capturedA = episodeIndex;
    }

    public ScreenStateLambda(List items, CoroutineScope scope, MutableIntState hasTextFieldFocus, MutableIntState indexState, State activeSubtitleCues, MutableIntState secondIndexState, MutableIntState thirdIndexState, MutableState hasAnyMusic, FocusRequester musicTabRequester) {
        super();
        this.caseIndex = 3;
        this.secondaryState = items;
        this.tertiaryState = scope;
        this.capturedA = hasTextFieldFocus;
        this.capturedB = indexState;
        this.capturedC = activeSubtitleCues;
        this.capturedD = secondIndexState;
        this.capturedE = thirdIndexState;
        this.primaryState = hasAnyMusic;
        this.capturedF = musicTabRequester;
    }

    public ScreenStateLambda(ZeroArgFunction content, List screens, MutableState selectedIndex, MutableState onSettingsClick, MutableIntState onBackPress, MutableState onDownloadsClick, MutableState onAddProfile, MutableIntState onLogout, MutableIntState onHelpClick) {
        super();
        this.caseIndex = 4;
        this.capturedB = content;
        this.capturedC = screens;
        this.primaryState = selectedIndex;
        this.secondaryState = onSettingsClick;
        this.capturedD = onBackPress;
        this.tertiaryState = onDownloadsClick;
        this.capturedA = onAddProfile;
        this.capturedE = onLogout;
        this.capturedF = onHelpClick;
    }

    /**
     * This is the only constructor whose parameters are all MutableState, and it fills the fields
     * in declaration order.
     */
    public ScreenStateLambda(MutableState streamState, MutableState captionState, MutableState overlayVisible, MutableState fourthState, MutableState fifthState, MutableState sixthState, MutableState progressVisible, MutableState resumeVisible, MutableState autoStatus) {
        super();
        this.caseIndex = 0;
        this.primaryState = streamState;
        this.secondaryState = captionState;
        this.tertiaryState = overlayVisible;
        this.capturedA = fourthState;
        this.capturedB = fifthState;
        this.capturedC = sixthState;
        this.capturedD = progressVisible;
        this.capturedE = resumeVisible;
        this.capturedF = autoStatus;
    }

    /**
     * Differs from the all-MutableState constructor by a leading ZeroArgFunction, which goes into
     * capturedF, followed by only eight MutableState values.
     */
    public ScreenStateLambda(ZeroArgFunction content, MutableState streamState, MutableState captionState, MutableState overlayVisible, MutableState fourthState, MutableState fifthState, MutableState sixthState, MutableState progressVisible, MutableState resumeVisible) {
        super();
        this.caseIndex = 1;
        this.capturedF = content;
        this.primaryState = streamState;
        this.secondaryState = captionState;
        this.tertiaryState = overlayVisible;
        this.capturedA = fourthState;
        this.capturedB = fifthState;
        this.capturedC = sixthState;
        this.capturedD = progressVisible;
        this.capturedE = resumeVisible;
    }
}
