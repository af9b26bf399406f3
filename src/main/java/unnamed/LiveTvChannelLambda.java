/*
 * Wraps three LiveTvScreenKt channel handlers behind one Function1. The object captures
 * twenty-nine values of screen state. invoke casts its argument to EnrichedChannel and passes all
 * captured values plus that channel to the handler the kind byte selects. State holders, maps,
 * lists and the FocusRequester are stored by reference, so every handler call works on the same
 * live objects the creator holds. One constructor takes kind explicitly, and the other fixes it at
 * 2.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.EpgVodLookupGuard;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class LiveTvChannelLambda implements Function1 {
    /**
     * Final; 0 routes to onChannelAction, 1 to onChannelAlternateAction, and every other value,
     * including the 2 set by the second constructor, to onChannelDefaultAction.
     */
    public final byte kind;
    /**
     * The MutableState, MutableIntState and MutableLongState fields are shared holders, so any
     * writes the handlers make through them are visible to other code holding the same objects.
     */
    public final MutableState selectedCategoryState;
    public final MutableState visibleChannelsState;
    /**
     * Maps are kept as given, not copied, so any changes made to them elsewhere are seen by later
     * invocations.
     */
    public final Map epgIndexMap;
    public final MutableState scrollPositionState;
    public final MutableState programsState;
    public final MutableIntState focusedIndexState;
    public final List groupList;
    public final Map channelIndexMap;
    /**
     * Captured once and final, so a different group key needs a new instance.
     */
    public final String groupKey;
    public final MutableLongState lastUpdateState;
    public final MutableState loadingState;
    public final MutableState errorState;
    public final MutableLongState timeState;
    public final MutableState expandedState;
    public final Map logoMap;
    /**
     * Unlike the state holders, this is a plain boolean fixed at construction, so later changes in
     * the creator do not reach this object.
     */
    public final boolean isMultiview;
    public final List channelList;
    public final MutableIntState rowIndexState;
    public final MutableIntState columnIndexState;
    public final MutableState selectionState;
    public final MutableIntState pageIndexState;
    public final FocusRequester focusRequester;
    /**
     * The array reference is stored as is, so the creator's later changes to its elements show up
     * in later handler calls.
     */
    public final FailureCallback[] menuItems;
    public final EpgVodLookupGuard lookupGuard;
    public final MutableState favoriteState;
    public final MutableState hiddenState;
    public final MutableState pendingState;
    public final MutableState queueState;
    public final MutableState onSelectedState;

    /**
     * Parameter order differs from the other constructor: epgIndexMap comes before
     * visibleChannelsState, programsState after lastUpdateState, timeState before expandedState,
     * selectionState after columnIndexState, and kind comes last. Each value goes into a named
     * field, so invoke behaves the same whichever constructor built the object.
     */
    public LiveTvChannelLambda(MutableState selectedCategoryState, Map epgIndexMap, MutableState visibleChannelsState, MutableState scrollPositionState, MutableIntState focusedIndexState, List groupList, Map channelIndexMap, String groupKey, MutableLongState lastUpdateState, MutableState programsState, MutableState loadingState, MutableState errorState, MutableLongState timeState, MutableState expandedState, Map logoMap, boolean isMultiview, List channelList, MutableIntState rowIndexState, MutableIntState columnIndexState, MutableState selectionState, MutableIntState pageIndexState, FocusRequester focusRequester, FailureCallback[] menuItems, EpgVodLookupGuard lookupGuard, MutableState favoriteState, MutableState hiddenState, MutableState pendingState, MutableState queueState, MutableState onSelectedState, byte kind) {
        this.kind = kind;
        this.selectedCategoryState = selectedCategoryState;
        this.epgIndexMap = epgIndexMap;
        this.visibleChannelsState = visibleChannelsState;
        this.scrollPositionState = scrollPositionState;
        this.focusedIndexState = focusedIndexState;
        this.groupList = groupList;
        this.channelIndexMap = channelIndexMap;
        this.groupKey = groupKey;
        this.lastUpdateState = lastUpdateState;
        this.programsState = programsState;
        this.loadingState = loadingState;
        this.errorState = errorState;
        this.timeState = timeState;
        this.expandedState = expandedState;
        this.logoMap = logoMap;
        this.isMultiview = isMultiview;
        this.channelList = channelList;
        this.rowIndexState = rowIndexState;
        this.columnIndexState = columnIndexState;
        this.selectionState = selectionState;
        this.pageIndexState = pageIndexState;
        this.focusRequester = focusRequester;
        this.menuItems = menuItems;
        this.lookupGuard = lookupGuard;
        this.favoriteState = favoriteState;
        this.hiddenState = hiddenState;
        this.pendingState = pendingState;
        this.queueState = queueState;
        this.onSelectedState = onSelectedState;
    }

    /**
     * Fixes kind at 2, so instances built here always call onChannelDefaultAction; its parameter
     * order matches the order in which invoke passes the fields to every handler.
     */
    public LiveTvChannelLambda(MutableState selectedCategoryState, MutableState visibleChannelsState, Map epgIndexMap, MutableState scrollPositionState, MutableState programsState, MutableIntState focusedIndexState, List groupList, Map channelIndexMap, String groupKey, MutableLongState lastUpdateState, MutableState loadingState, MutableState errorState, MutableState expandedState, MutableLongState timeState, MutableState selectionState, Map logoMap, boolean isMultiview, List channelList, MutableIntState rowIndexState, MutableIntState columnIndexState, MutableIntState pageIndexState, FocusRequester focusRequester, FailureCallback[] menuItems, EpgVodLookupGuard lookupGuard, MutableState favoriteState, MutableState hiddenState, MutableState pendingState, MutableState queueState, MutableState onSelectedState) {
        this.kind = (byte) 2;
        this.selectedCategoryState = selectedCategoryState;
        this.visibleChannelsState = visibleChannelsState;
        this.epgIndexMap = epgIndexMap;
        this.scrollPositionState = scrollPositionState;
        this.programsState = programsState;
        this.focusedIndexState = focusedIndexState;
        this.groupList = groupList;
        this.channelIndexMap = channelIndexMap;
        this.groupKey = groupKey;
        this.lastUpdateState = lastUpdateState;
        this.loadingState = loadingState;
        this.errorState = errorState;
        this.expandedState = expandedState;
        this.timeState = timeState;
        this.selectionState = selectionState;
        this.logoMap = logoMap;
        this.isMultiview = isMultiview;
        this.channelList = channelList;
        this.rowIndexState = rowIndexState;
        this.columnIndexState = columnIndexState;
        this.pageIndexState = pageIndexState;
        this.focusRequester = focusRequester;
        this.menuItems = menuItems;
        this.lookupGuard = lookupGuard;
        this.favoriteState = favoriteState;
        this.hiddenState = hiddenState;
        this.pendingState = pendingState;
        this.queueState = queueState;
        this.onSelectedState = onSelectedState;
    }

    /**
     * The argument must be an EnrichedChannel or null; any other type throws ClassCastException at
     * the cast in the chosen branch.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                MutableState mutableState = this.onSelectedState;
                EnrichedChannel enrichedChannel = (EnrichedChannel) obj;
                // All three handlers take the same thirty arguments in the same order: the
                // twenty-eight other captured values, then onSelectedState, then the channel.
                return LiveTvScreenKt.onChannelAction(this.selectedCategoryState, this.visibleChannelsState, this.epgIndexMap, this.scrollPositionState, this.programsState, this.focusedIndexState, this.groupList, this.channelIndexMap, this.groupKey, this.lastUpdateState, this.loadingState, this.errorState, this.expandedState, this.timeState, this.selectionState, this.logoMap, this.isMultiview, this.channelList, this.rowIndexState, this.columnIndexState, this.pageIndexState, this.focusRequester, this.menuItems, this.lookupGuard, this.favoriteState, this.hiddenState, this.pendingState, this.queueState, mutableState, enrichedChannel);
            // Kind 1 differs from kind 0 only in the handler it calls.
            case 1:
                MutableState mutableState2 = this.onSelectedState;
                EnrichedChannel enrichedChannel2 = (EnrichedChannel) obj;
                return LiveTvScreenKt.onChannelAlternateAction(this.selectedCategoryState, this.visibleChannelsState, this.epgIndexMap, this.scrollPositionState, this.programsState, this.focusedIndexState, this.groupList, this.channelIndexMap, this.groupKey, this.lastUpdateState, this.loadingState, this.errorState, this.expandedState, this.timeState, this.selectionState, this.logoMap, this.isMultiview, this.channelList, this.rowIndexState, this.columnIndexState, this.pageIndexState, this.focusRequester, this.menuItems, this.lookupGuard, this.favoriteState, this.hiddenState, this.pendingState, this.queueState, mutableState2, enrichedChannel2);
            // Reached for 2 and for every value other than 0 or 1.
            default:
                MutableState mutableState3 = this.onSelectedState;
                EnrichedChannel enrichedChannel3 = (EnrichedChannel) obj;
                return LiveTvScreenKt.onChannelDefaultAction(this.selectedCategoryState, this.visibleChannelsState, this.epgIndexMap, this.scrollPositionState, this.programsState, this.focusedIndexState, this.groupList, this.channelIndexMap, this.groupKey, this.lastUpdateState, this.loadingState, this.errorState, this.expandedState, this.timeState, this.selectionState, this.logoMap, this.isMultiview, this.channelList, this.rowIndexState, this.columnIndexState, this.pageIndexState, this.focusRequester, this.menuItems, this.lookupGuard, this.favoriteState, this.hiddenState, this.pendingState, this.queueState, mutableState3, enrichedChannel3);
        }
    }
}
