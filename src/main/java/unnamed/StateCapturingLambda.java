/*
 * Bundles the captured values of several single-argument callbacks into one Function1: kinds 0 to
 * 7 each have a case, and kind 8 uses the default branch. Each constructor fixes kind and stores
 * its values into a shared set of fields. invoke then casts those fields and its one argument back
 * to the types the selected target expects and forwards them. The argument is a LazyListScope for
 * kinds 0 and 6 and a DisposableEffectScope for kinds 2, 4 and 7. It is an EnrichedChannel for
 * kinds 1 and 3, a String for kind 5 and an Integer for the default branch. The fields hold
 * references to the caller's objects, not copies of their values.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.compose.ui.focus.FocusRequester;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.ui.screens.player.PlayerExitTransition;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionActions;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.profile.ProfileUiState;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvViewModel;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.GuideFixDialogKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * One Function1 shared by several lambdas; {@code kind} selects the target call
 * and how the captured values are cast.
 */
public final class StateCapturingLambda implements Function1 {
    /**
     * Values 0 to 7 pick a case directly. Kind 8, set by the list-and-index constructor, falls to
     * the default branch, as does any other value.
     */
    public final byte kind;
    /**
     * mutableState and state are the only typed fields. What each Object field holds depends on
     * kind, and field names do not follow argument position; for example, kind 6 passes fifth as
     * its second argument.
     */
    public final MutableState mutableState;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final State state;

    /**
     * Kind 8 constructor. third and fourth are MutableState and fifth is a MutableIntState,
     * exactly the types the default branch casts them back to.
     */
    public StateCapturingLambda(List first, MutableIntState second, MutableState mutableState, State state,
            MutableState third, MutableState fourth, MutableIntState fifth) {
        this.kind = 8;
        this.first = first;
        this.second = second;
        this.mutableState = mutableState;
        this.state = state;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public Object invoke(final Object p1) {
        switch (kind) {
            case 0:
                {
                    // Passes the three Strings, the FocusRequester and the callback first, then
                    // state and mutableState, and finally the LazyListScope received as p1.
                    return GuideFixDialogKt.sourceListContent((String) this.first, (String) this.second, (String) this.third, (FocusRequester) this.fourth, (Function1) this.fifth, this.state, this.mutableState, (LazyListScope) p1);
                }

            case 1:
                {
                    // Casts state to MutableState although the field is typed State. The kind 1
                    // constructor accepts only a MutableState there, so the cast holds. fifth is a
                    // MutableLongState, the only long-valued state among the kinds.
                    return LiveTvScreenKt.handleChannelSelection(this.mutableState, (MutableState) this.first, (MutableState) this.second, (MutableState) this.third, (MutableState) this.fourth, (MutableLongState) this.fifth, (MutableState) this.state, (EnrichedChannel) p1);
                }

            case 2:
                {
                    // The two SnapshotStateMap fields are forwarded with the player first and
                    // state and mutableState between them, ahead of the DisposableEffectScope.
                    return LiveTvScreenKt.livePlayerEffect((ExoPlayer) this.first, this.state, (SnapshotStateMap) this.second, this.mutableState, (SnapshotStateMap) this.third, (MutableState) this.fourth, (MutableState) this.fifth, (DisposableEffectScope) p1);
                }

            case 3:
                {
                    // Receives two EnrichedChannel values: the one captured at construction in
                    // first, and the one passed to invoke as p1.
                    return LiveTvScreenKt.handleChannelClick((EnrichedChannel) this.first, (TvViewModel) this.second, this.mutableState, (MutableState) this.third, (MutableState) this.fourth, (MutableState) this.fifth, (MutableState) this.state, (EnrichedChannel) p1);
                }

            case 4:
                {
                    // Kinds 4 and 5 come from the constructor that takes kind as a parameter. For
                    // kind 4, fifth must be a ContentSlot and the first three fields a player,
                    // view model and exit transition.
                    return PlayerScreenKt.registerPlayerEffect((ExoPlayer) this.first, (PlayerViewModel) this.second, (PlayerExitTransition) this.third, this.mutableState, (MutableState) this.fourth, (ContentSlot) this.fifth, (MutableState) this.state, (DisposableEffectScope) p1);
                }

            case 5:
                {
                    // Casts third to Map and p1 to String. A cast does not reject null, so a null
                    // argument is forwarded as null.
                    return ProfileSelectionScreenKt.handleProfileSelection((ProfileUiState) this.first, (ProfileSelectionActions) this.second, (Map) this.third, this.mutableState, (MutableState) this.fourth, (MutableState) this.fifth, (MutableState) this.state, (String) p1);
                }

            case 6:
                {
                    // Argument order is first, fifth, second, third, matching the kind 6
                    // constructor's parameter order rather than the field numbering.
                    return SettingsScreenKt.settingsListContent((List) this.first, (Function1) this.fifth, (Function1) this.second, (Function1) this.third, this.mutableState, (MutableIntState) this.fourth, (MutableIntState) this.state, (LazyListScope) p1);
                }

            case 7:
                {
                    // Forwards the IptvChannel captured at construction; the only value taken from
                    // the call is the DisposableEffectScope in p1.
                    return TvScreenKt.channelPlayerEffect(this.mutableState, (MutableState) this.first, this.state, (MutableIntState) this.second, (IptvChannel) this.third, (MutableState) this.fourth, (MutableState) this.fifth, (DisposableEffectScope) p1);
                }

            default:
                {
                    // Reached by kind 8 and by any kind outside 0 to 7. p1 is unboxed from
                    // Integer, so a null or non-Integer argument throws before handleIndexSelected
                    // runs.
                    return TvScreenKt.handleIndexSelected((List) this.first, (MutableIntState) this.second, this.mutableState, this.state, (MutableState) this.third, (MutableState) this.fourth, (MutableIntState) this.fifth, ((Integer) p1).intValue());
                }
        }
    }

    /**
     * Kind 7 constructor. Its parameter order matches the channelPlayerEffect call, with
     * mutableState first.
     */
    public StateCapturingLambda(MutableState mutableState, MutableState first, State state, MutableIntState second,
            IptvChannel third, MutableState fourth, MutableState fifth) {
        this.kind = 7;
        this.mutableState = mutableState;
        this.first = first;
        this.state = state;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Kind 2 constructor. first must be the ExoPlayer that case 2 forwards ahead of the state
     * values.
     */
    public StateCapturingLambda(ExoPlayer first, State state, SnapshotStateMap second, MutableState mutableState,
            SnapshotStateMap third, MutableState fourth, MutableState fifth) {
        this.kind = 2;
        this.first = first;
        this.state = state;
        this.second = second;
        this.mutableState = mutableState;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Kind 3 constructor. state is declared a MutableState here, so the case 3 cast succeeds.
     */
    public StateCapturingLambda(EnrichedChannel first, TvViewModel second, MutableState mutableState,
            MutableState third, MutableState fourth, MutableState fifth, MutableState state) {
        this.kind = 3;
        this.first = first;
        this.second = second;
        this.mutableState = mutableState;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.state = state;
    }

    /**
     * Constructor for callers that pass kind in. Its parameter layout fits the casts of kinds 4
     * and 5; any other kind given here meets its case's casts only when invoke runs.
     */
    public StateCapturingLambda(Object first, Object second, Object third, MutableState mutableState,
            MutableState fourth, Object fifth, MutableState state, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.mutableState = mutableState;
        this.fourth = fourth;
        this.fifth = fifth;
        this.state = state;
    }

    /**
     * Kind 0 constructor. fifth holds the Function1 callback that case 0 forwards after the
     * FocusRequester.
     */
    public StateCapturingLambda(String first, String second, String third, FocusRequester fourth, Function1 fifth,
            State state, MutableState mutableState) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.state = state;
        this.mutableState = mutableState;
    }

    /**
     * Kind 1 constructor. Every value is a state object, with the MutableLongState in fifth.
     */
    public StateCapturingLambda(MutableState mutableState, MutableState first, MutableState second,
            MutableState third, MutableState fourth, MutableLongState fifth, MutableState state) {
        this.kind = 1;
        this.mutableState = mutableState;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.state = state;
    }

    /**
     * Kind 6 constructor. fourth and state are both MutableIntState, the type case 6 casts them
     * back to.
     */
    public StateCapturingLambda(List first, Function1 fifth, Function1 second, Function1 third,
            MutableState mutableState, MutableIntState fourth, MutableIntState state) {
        this.kind = 6;
        this.first = first;
        this.fifth = fifth;
        this.second = second;
        this.third = third;
        this.mutableState = mutableState;
        this.fourth = fourth;
        this.state = state;
    }
}
