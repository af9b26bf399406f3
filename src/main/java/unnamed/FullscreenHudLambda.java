/*
 * Adapts two Compose panel functions to a Function2 that receives a Composer and a changed-flags
 * Integer. Each constructor fixes kind and packs its arguments into shared slots: seven Object
 * fields and three booleans, whose meaning differs by kind. invoke casts the slots back and passes
 * them on in constructor parameter order. Kind 0 goes to FullscreenHudKt.hudControlsContent and
 * any other kind to MobilePlayerPanelsKt.settingsPanelContent.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenHudKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FullscreenHudLambda implements Function2 {
    public final byte kind;
    /**
     * The Object slots are untyped. Each cast in invoke must match what the constructor of the
     * same kind stored in that slot, or the call fails with ClassCastException.
     */
    public final Object first;
    public final boolean flagA;
    public final Object second;
    public final boolean flagB;
    public final Object third;
    public final boolean flagC;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object seventh;

    /**
     * For kind 0 the booleans go to flagA, flagB and flagC, the five callbacks to first through
     * fifth, the MutableState to sixth and the FocusRequester to seventh.
     */
    public FullscreenHudLambda(
            boolean playingValue, ZeroArgFunction startSubtitlesLambda,
            boolean audioExpanded, ZeroArgFunction startAudioLambda,
            MutableState subtitlesExpanded$delegate, ZeroArgFunction selectProgressFavorites,
            FocusRequester well, boolean serversExpanded,
            ZeroArgFunction selectProgressItem,
            ZeroArgFunction onServerSelected) {
        this.kind = 0;
        this.flagA = playingValue;
        this.first = startSubtitlesLambda;
        this.flagB = audioExpanded;
        this.second = startAudioLambda;
        // sixth and seventh are filled out of parameter order here, so keep them paired with the
        // matching casts at the top of invoke.
        this.sixth = subtitlesExpanded$delegate;
        this.third = selectProgressFavorites;
        this.seventh = well;
        this.flagC = serversExpanded;
        this.fourth = selectProgressItem;
        this.fifth = onServerSelected;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                int i = (Integer) obj2;
                ZeroArgFunction startSubtitlesLambda = (ZeroArgFunction) this.first;
                ZeroArgFunction startAudioLambda = (ZeroArgFunction) this.second;
                MutableState subtitlesExpanded$delegate = (MutableState) this.sixth;
                ZeroArgFunction selectProgressFavorites = (ZeroArgFunction) this.third;
                FocusRequester well = (FocusRequester) this.seventh;
                ZeroArgFunction selectProgressItem = (ZeroArgFunction) this.fourth;
                ZeroArgFunction onServerSelected = (ZeroArgFunction) this.fifth;
                // Arguments go back in the constructor's order, with the Composer and the changed
                // int added last.
                return FullscreenHudKt.hudControlsContent(this.flagA, startSubtitlesLambda, this.flagB, startAudioLambda, subtitlesExpanded$delegate, selectProgressFavorites, well, this.flagC, selectProgressItem, onServerSelected,
                        composer, i);
            // Only the second constructor sets kind 1, but any non-zero kind reaches this branch
            // and expects that slot layout.
            default:
                Composer composer2 = (Composer) obj;
                int string = (Integer) obj2;
                String appLineStyle = (String) this.first;
                Function1 string2 = (Function1) this.second;
                Function1 appLineStartPadding = (Function1) this.third;
                Function1 appLineTopPadding = (Function1) this.fourth;
                String textRes = (String) this.fifth;
                SnapshotStateList inlineColor = (SnapshotStateList) this.sixth;
                Function1 staticText = (Function1) this.seventh;
                return MobilePlayerPanelsKt.settingsPanelContent(appLineStyle, this.flagA, string2, this.flagB, appLineStartPadding, this.flagC, appLineTopPadding, textRes, inlineColor, staticText, composer2, string);
        }
    }

    /**
     * For kind 1 the Strings go to first and fifth, the SnapshotStateList to sixth, the four
     * Function1 callbacks to second, third, fourth and seventh, and the booleans to flagA through
     * flagC in order.
     */
    public FullscreenHudLambda(String amountString, boolean keyboardFocused, Function1 clickableParameter, boolean privateTokenText, Function1 clickableParameter2, boolean currentValue, Function1 clickableParameter3, String tokenText, SnapshotStateList list, Function1 function1) {
        this.kind = 1;
        this.first = amountString;
        this.flagA = keyboardFocused;
        this.second = clickableParameter;
        this.flagB = privateTokenText;
        this.third = clickableParameter2;
        this.flagC = currentValue;
        this.fourth = clickableParameter3;
        this.fifth = tokenText;
        this.sixth = list;
        this.seventh = function1;
    }
}
