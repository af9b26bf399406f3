/*
 * Stands in for many small two-argument lambdas. The constructor records a byte opcode and one
 * captured target. invoke casts the target and both arguments to the types the selected branch
 * expects, forwards them to a static helper and returns the helper's result. Branch 24 is the only
 * one that does its own work: it is a fold step over coroutine context elements. It counts the
 * elements that match the collector's context and rejects an emission whose job is neither the
 * collector's job nor a ScopedCoroutine descendant of it.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.RectF;

import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.foundation.draganddrop.DragAndDropSourceNode;
import androidx.compose.foundation.gestures.Scrollable2DNode;
import androidx.compose.foundation.gestures.ScrollableNode;
import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.foundation.text.CommonContextMenuAreaKt;
import androidx.compose.foundation.text.LongPressTextDragObserverKt;
import androidx.compose.foundation.text.TextContextMenuItems;
import androidx.compose.foundation.text.TextDragObserver;
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuItem;
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState;
import androidx.compose.foundation.text.selection.Selectable;
import androidx.compose.foundation.text.selection.SelectionRegistrar;
import androidx.compose.foundation.text.selection.SelectionRegistrarImpl;
import androidx.compose.material3.DatePickerKt;
import androidx.compose.material3.ModalBottomSheetKt;
import androidx.compose.material3.SheetState;
import androidx.compose.material3.SliderKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MovableContent;
import androidx.compose.runtime.MovableContentKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.composer.RememberManager;
import androidx.compose.runtime.saveable.RememberSaveableKt;
import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;
import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.runtime.snapshots.SnapshotStateObserver;
import androidx.compose.ui.draganddrop.DragAndDropStartTransferScope;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.text.AndroidParagraph;
import androidx.compose.ui.text.TextInclusionStrategy;
import androidx.compose.ui.unit.Constraints;
import androidx.compose.ui.unit.IntSize;

import com.zenvaria.tv.data.model.Category;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.music.MusicNowPlaying;
import com.zenvaria.tv.music.MusicPlaylist;
import com.zenvaria.tv.ui.components.NowPlayingIndicatorKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;
import com.zenvaria.tv.ui.screens.home.CategoryViewAllScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeViewModelKt;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.player.audiosync.ArvioAudioSync;
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSubtitleSyncController;
import com.zenvaria.tv.ui.screens.player.audiosync.SubtitleSyncModel;
import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveCategory;
import com.zenvaria.tv.ui.screens.tv.live.PlaylistCategorySection;
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSpeechPipeline;

import java.util.HashMap;
import java.util.Set;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DispatchFunction2 implements Function2 {
    /**
     * Cases 0 to 28 each call one helper; every other value, negative ones included, takes the
     * default snapshot observer branch.
     */
    public final byte opcode;
    /**
     * Passed as the first argument to the helper; its runtime type must match the branch's cast,
     * or invoke throws ClassCastException.
     */
    public final Object target;

    public DispatchFunction2(byte opcode, Object target) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        byte opcode = this.opcode;
        Object target = this.target;
        switch (opcode) {
            case 0:
                return AndroidParagraph.a((TextInclusionStrategy) target, (RectF) arg1, (RectF) arg2);
            case 1:
                return ArvioAudioSync.Companion.saveBooleanPreference((SharedPreferences) target, (String) arg1, (Boolean) arg2);
            case 2:
                // Arguments are cast, not converted: an Integer passed where this case expects a
                // Long throws ClassCastException instead of widening.
                return ArvioAudioSync.Companion.updateSyncModel((SubtitleSyncModel) target, (Long) arg1, (Long) arg2);
            case 3:
                return AudioSubtitleSyncController.onAudioChunk((AsrSyncEngine) target, (Integer) arg1, (float[]) arg2);
            case 4:
                return BasicTextKt.u((SelectionRegistrar) target, (SaverScope) arg1, (Long) arg2);
            case 5:
                return CategorySidebarKt.categorySectionItem((PlaylistCategorySection) target, (Integer) arg1, (LiveCategory) arg2);
            case 6:
                return CategoryViewAllScreenKt.onGridItemFocused((MutableIntState) target, (MediaItem) arg1, (Integer) arg2);
            case 7:
                return CommonContextMenuAreaKt.f((CoroutineScope) target, (TextFieldSelectionState) arg1,
                        (TextContextMenuItems) arg2);
            case 8:
                // The only branch that forwards arg2 without a cast, so it accepts any value
                // there.
                return ComposerKt.a((RememberManager) target, (Integer) arg1, arg2);
            case 9:
                return DatePickerKt.j((FiniteAnimationSpec) target, (IntSize) arg1, (IntSize) arg2);
            case 10:
                return DefaultTextContextMenuDropdownProvider_androidKt.c((TextContextMenuItem) target, (Composer) arg1,
                        (Integer) arg2);
            case 11:
                return DetailsViewModel.onResult((DetailsViewModel) target, (String) arg1, (Boolean) arg2);
            case 12:
                return DragAndDropSourceNode.a((DragAndDropSourceNode) target, (DragAndDropStartTransferScope) arg1,
                        (Offset) arg2);
            case 13:
                return HomeScreenKt.onItemFocusChanged((ContextMenuState2) target, (MediaItem) arg1, (Boolean) arg2);
            case 14:
                // The captured map stays fixed across calls, while the two categories change with
                // each call.
                return HomeViewModelKt.compareCategoriesBySavedOrder((HashMap) target, (Category) arg1, (Category) arg2);
            case 15:
                // Takes the same (Integer, float[]) argument pair as case 3, with a different
                // captured target type.
                return LiveSpeechPipeline.emitSegment((LiveSpeechPipeline) target, (Integer) arg1, (float[]) arg2);
            case 16:
                return LongPressTextDragObserverKt.a((TextDragObserver) target, (PointerInputChange) arg1, (Offset) arg2);
            case 17:
                return ModalBottomSheetKt.j((SheetState) target, (IntSize) arg1, (Constraints) arg2);
            case 18:
                // Cases 10, 18, 19, 20 and 21 all take the (Composer, Integer) argument pair of a
                // composable lambda body.
                return MovableContentKt.p((MovableContent) target, (Composer) arg1, (Integer) arg2);
            case 19:
                return MusicScreenKt.PlaylistPageView((MusicPlaylist) target, (Composer) arg1, (Integer) arg2);
            case 20:
                return MusicScreenKt.addToPlaylistDialog((MusicActions) target, (Composer) arg1, (Integer) arg2);
            case 21:
                return NowPlayingIndicatorKt.playPauseIcon((MusicNowPlaying.Song) target, (Composer) arg1, (Integer) arg2);
            case 22:
                return PlayerViewModel.onPlaybackEvent((PlayerViewModel) target, (Boolean) arg1, (String) arg2);
            case 23:
                return RememberSaveableKt.c((Saver) target, (SaverScope) arg1, (MutableState) arg2);
            case 24:
                {
                    // Counts matching context elements; emissions from a foreign job break the flow invariant.
                    SafeFlowCollector collector = (SafeFlowCollector) target;
                    // The running count from the earlier elements; unboxing throws
                    // NullPointerException if the fold passes null.
                    int intValue = (Integer) arg1;
                    CoroutineContext.Element element = (CoroutineContext.Element) arg2;
                    CoroutineContext.Key key = element.getKey();
                    // A key missing from the collect-time context yields null, which no non-null
                    // element equals, so the branch below counts it as a mismatch.
                    CoroutineContext.Element existing = collector.collectContext.get(key);
                    // A reference check against the singleton key; only the job element goes
                    // through the parent walk.
                    if (key == JobKey.INSTANCE) {
                        FailureCallback expected = (FailureCallback) existing;
                        FailureCallback actual = (FailureCallback) element;
                        // Walks from the emitting job up through ScopedCoroutine parents. For
                        // example, with collector job J and element S whose parent is J, the walk
                        // reaches J and stops.
                        while (true) {
                            if (actual == null) {
                                actual = null;
                                break;
                            }
                            // A job that is not a ScopedCoroutine has no parent to follow here, so
                            // the walk ends on that job.
                            if (actual == expected || !(actual instanceof ScopedCoroutine)) {
                                break;
                            }
                            actual = ((ScopedCoroutine) actual).getParent();
                        }
                        // For example, an unrelated plain job K stops the walk at K; K differs
                        // from J, so the exception is thrown. When the collector has no job, any
                        // walk that does not reach null fails as well.
                        if (actual != expected) {
                            throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                    + actual + ", expected child of " + expected
                                    + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                    .toString());
                        }
                        // A job that passes counts as one element only when the collector had a
                        // job; otherwise the count stays the same.
                        if (expected != null) {
                            intValue++;
                        }
                    } else if (element != existing) {
                        // The comparison is by reference, so a different instance under the same
                        // key ends the count even if it is equal by value. Later increments start
                        // from Integer.MIN_VALUE, so the result stays negative for any realistic
                        // number of elements: 0, then match, mismatch, match gives MIN_VALUE + 1.
                        intValue = Integer.MIN_VALUE;
                    } else {
                        // The same instance as at collect time, so one more element matches.
                        intValue++;
                    }
                    return intValue;
                }
            case 25:
                return Scrollable2DNode.c((Scrollable2DNode) target, (Float) arg1, (Float) arg2);
            case 26:
                // Cases 25 and 26 take the same (Float, Float) pair, but with different node types
                // as the target.
                return ScrollableNode.c((ScrollableNode) target, (Float) arg1, (Float) arg2);
            case 27:
                // Here the captured value is a LayoutCoordinates and both arguments are
                // Selectables, so the pair changes while the coordinates stay fixed.
                return SelectionRegistrarImpl.a((LayoutCoordinates) target, (Selectable) arg1, (Selectable) arg2);
            case 28:
                return SliderKt.p((SliderDragState) target, (PointerInputChange) arg1, (Float) arg2);
            // Also reached by opcode 29 and by any value the cases above do not list.
            default:
                return SnapshotStateObserver.b((SnapshotStateObserver) target, (Set) arg1, (Snapshot) arg2);
        }
    }
}
