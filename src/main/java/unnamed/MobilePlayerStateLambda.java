/*
 * Holds eight MutableState references and, when invoked with no arguments, passes all of them in
 * order to one of two handlers in ArvioMobilePlayerKt. Variant 0 calls onTogglePanel and any other
 * variant calls onOverlayTap. Only the references are stored, so each handler reads and writes the
 * same state objects the caller created.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayerKt;

public final class MobilePlayerStateLambda implements ZeroArgFunction {
    // Selects which player handler this lambda forwards to
    public final byte variant;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableState thirdState;
    public final MutableState fourthState;
    public final MutableState fifthState;
    public final MutableState sixthState;
    public final MutableState seventhState;
    public final MutableState eighthState;

    /**
     * Both handlers receive the states positionally, so they must be given in the order those
     * handlers expect.
     */
    public MobilePlayerStateLambda(MutableState firstState, MutableState secondState, MutableState thirdState, MutableState fourthState, MutableState fifthState, MutableState sixthState, MutableState seventhState, MutableState eighthState, byte variant) {
        this.variant = variant;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
        this.sixthState = sixthState;
        this.seventhState = seventhState;
        this.eighthState = eighthState;
    }

    @Override
    public final Object invoke() {
        // Only the first and last states get locals; the middle six are read from fields, and all
        // eight reach the handler in constructor order.
        MutableState first = this.firstState;
        MutableState last = this.eighthState;
        switch (this.variant) {
            case 0:
                return ArvioMobilePlayerKt.onTogglePanel(first, this.secondState, this.thirdState, this.fourthState, this.fifthState, this.sixthState, this.seventhState, last);
            default:
                return ArvioMobilePlayerKt.onOverlayTap(first, this.secondState, this.thirdState, this.fourthState, this.fifthState, this.sixthState, this.seventhState, last);
        }
    }
}
