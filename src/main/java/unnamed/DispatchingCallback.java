/*
 * Zero-argument callback that stores three arguments and an opcode. On invoke it forwards them,
 * cast to the types that opcode expects, to one of thirty handlers spread over player, live TV,
 * settings, details, search and Compose code. The three constructors fill argX, argY and argN in
 * different orders, so the constructor used must fit the opcode's expected layout. A mismatch
 * shows up only as a ClassCastException when invoke runs, not at construction. Apart from opcode
 * 18, which gates its callback on lifecycle state, all work is delegated.
 */
package unnamed;

import android.net.Uri;

import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.lazy.LazyItemScopeImpl;
import androidx.compose.foundation.lazy.LazyListItemProviderKt;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.pager.LazyLayoutPagerKt;
import androidx.compose.foundation.relocation.BringIntoViewResponderNode;
import androidx.compose.foundation.text.CommonContextMenuAreaKt;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.material3.ExposedDropdownMenuKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.AwaiterQueue;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.platform.ClipboardManager;
import androidx.compose.ui.platform.SoftwareKeyboardController;

import com.zenvaria.tv.data.model.CommunityAddon;
import com.zenvaria.tv.data.model.ReleaseCalendarSource;
import com.zenvaria.tv.data.repository.SkipInterval;
import com.zenvaria.tv.music.MusicPlaybackService;
import com.zenvaria.tv.music.MusicRepository;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSpotSampler;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.player.subtitles.ai.AiPreset;
import com.zenvaria.tv.ui.screens.player.subtitles.ai.AiProtocol;
import com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayerKt;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterActions;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterSpecsKt;
import com.zenvaria.tv.ui.screens.search.RatingFilter;
import com.zenvaria.tv.ui.screens.settings.CommunityAddonsBrowserKt;
import com.zenvaria.tv.ui.screens.settings.CustomAiSectionKt;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvStreamGate;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewOverlayKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewPickerKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewTile;
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPaneKt;
import com.lagradost.cloudstream3.LoadResponse;
import com.lagradost.cloudstream3.SimklSyncServices;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

/**
 * Runs the action selected by the opcode with the three captured arguments.
 */
public final class DispatchingCallback implements ZeroArgFunction {
    /**
     * Argument slots read by invoke; which slot holds what depends on both the constructor and the
     * opcode.
     */
    public final Object argX;
    public final Object argY;
    public final Object argN;
    /**
     * Handler selector: values 0 to 28 pick a case, and every other byte value, negatives
     * included, runs the music-track lookup in the default branch.
     */
    public final byte opcode;

    /**
     * Stores the callback in argN and the other two in order in argX and argY. This fits opcodes
     * such as 1, 3, 4, 19, 20 and 28, which read argN as a ZeroArgFunction.
     */
    public DispatchingCallback(ZeroArgFunction callback, Object first, Object second, byte opcode) {
        this.opcode = opcode;
        this.argN = callback;
        this.argX = first;
        this.argY = second;
    }

    /**
     * Stores the three arguments in order: first in argX, second in argY, third in argN.
     */
    public DispatchingCallback(Object first, Object second, Object third, byte opcode) {
        this.opcode = opcode;
        this.argX = first;
        this.argY = second;
        this.argN = third;
    }

    /**
     * Puts the function in argY, the first argument in argX and the second in argN. This fits
     * opcodes such as 6, 10, 12, 22, 26 and 27, which read argY as a Function1.
     */
    public DispatchingCallback(Function1 function, Object first, Object second, byte opcode) {
        this.opcode = opcode;
        this.argY = function;
        this.argX = first;
        this.argN = second;
    }

    @Override
    public final Object invoke() {
        // Each call runs the chosen handler again with the stored arguments; no result is kept.
        switch (opcode) {
            case 0:
                return ArvioTvPlayerKt.onSkipIntervalClick((SkipInterval) argX, (Function1) argY, (ZeroArgFunction) argN);
            case 1:
                return AudioSpotSampler.stopSampling((ZeroArgFunction) argN, (AtomicReference) argX, (AudioSpotSampler) argY);
            case 2:
                return AwaiterQueue.a((AwaiterQueue.Awaiter) argX, (AwaiterQueue) argY, (IntHolder) argN);
            case 3:
                return BringIntoViewResponderNode.a((BringIntoViewResponderNode) argX, (LayoutCoordinates) argY, (ZeroArgFunction) argN);
            case 4:
                return CategorySidebarKt.focusSelectedCategory((List) argX, (FocusRequester) argY, (ZeroArgFunction) argN);
            case 5:
                return CategorySidebarKt.openSidebar((ColumnScopeInstance) argX, (MutableState) argY, (FocusRequester) argN);
            case 6:
                return CollectionDetailsScreenKt.onCollectionItemClick((Function1) argY, (Integer) argX, (MutableState) argN);
            case 7:
                return CommonContextMenuAreaKt.c((CoroutineScope) argX, (MutableState) argY, (TextFieldSelectionManager) argN);
            case 8:
                return CommonContextMenuAreaKt.i((CoroutineScope) argX, (MutableState) argY, (TextFieldSelectionState) argN);
            case 9:
                return CommunityAddonsBrowserKt.copyAddonLink((ClipboardManager) argX, (CommunityAddon) argY, (MutableState) argN);
            case 10:
                return CommunityAddonsBrowserKt.installAddon((Function1) argY, (String) argX, (CommunityAddon) argN);
            case 11:
                // Reads the holder's current entry key and the source's items when the callback
                // fires, not when it was built, then submits both to the updater's target.
                return ((ListUpdater) argX).target.submit(((EntryHolder) argN).entry.key, ((ItemSource) argY).items());
            case 12:
                return CustomAiSectionKt.saveCustomProvider((Function1) argY, (MutableState) argX, (MutableState) argN);
            case 13:
                return CustomAiSectionKt.applyPreset((AiPreset) argX, (MutableState) argY, (MutableState) argN);
            case 14:
                return CustomAiSectionKt.selectProtocol((AiProtocol) argX, (MutableState) argY, (MutableState) argN);
            case 15:
                return DetailsScreenKt.focusPrimaryAction((DetailsViewModel) argX, (BoxScopeInstance) argY, (FocusRequester) argN);
            case 16:
                return DetailsScreenKt.restoreDetailsFocus((BoxScopeInstance) argX, (MutableState) argY, (FocusRequester) argN);
            case 17:
                return DiscoverFilterSpecsKt.applyRatingFilter((DiscoverFilterActions) argX, (RatingFilter) argY, (Integer) argN);
            case 18:
                // Runs the stored callback only when the host's current lifecycle state is at
                // least the stored stage; below that the call is dropped, not deferred.
                if (((LifecycleHost) argX).getLifecycle().getCurrentState().isAtLeast((LifecycleStage) argY)) {
                    ((ZeroArgFunction) argN).invoke();
                }

                // Returned in both cases, so the callback's own result is discarded.
                return UnitValue.VALUE;
            case 19:
                return ExposedDropdownMenuKt.g((ZeroArgFunction) argN, (String) argX, (SoftwareKeyboardController) argY);
            case 20:
                return LazyLayoutPagerKt.e((State) argX, (State) argY, (ZeroArgFunction) argN);
            case 21:
                return LazyListItemProviderKt.b((State) argX, (LazyListState) argY, (LazyItemScopeImpl) argN);
            case 22:
                return LibraryCalendarPaneKt.selectCalendarSource((Function1) argY, (ReleaseCalendarSource) argX, (MutableState) argN);
            case 23:
                return LiveTvScreenKt.markChannelChange((MutableLongState) argX, (MutableState) argY, (MutableState) argN);
            case 24:
                return LiveTvScreenKt.retryStream((LiveTvStreamGate) argX, (MutableState) argY, (MutableIntState) argN);
            case 25:
                return LoadResponse.Companion.a((LoadResponse) argX, (SimklSyncServices) argY, (String) argN);
            case 26:
                return MobilePlayerPanelsKt.selectSubtitleTrack((Function1) argY, (String) argX, (SnapshotStateList) argN);
            case 27:
                return MultiviewOverlayKt.clearAndSelectTile((Function1) argY, (MultiviewTile) argX, (MutableState) argN);
            case 28:
                return MultiviewPickerKt.onPickerBackClick((ZeroArgFunction) argN, (MutableState) argX, (MutableState) argY);
            default:
                // Reached for opcode 29 and for any value outside 0 to 28.
                return MusicPlaybackService.findMusicTrack((MusicRepository) argX, (String) argY, (Uri) argN);
        }
    }
}
