/*
 * Acts as one single-argument function whose behaviour is fixed by the kind byte given at
 * construction. invoke switches on kind, casts the four stored fields to the types that branch
 * needs, and hands them, with its own argument, to one target function. Many branches fill a
 * LazyListScope or set up work on a DisposableEffectScope, and others react to a clicked item, a
 * chosen track, a failed logo load or a new index. Kind 10 runs inline against a key-value
 * container, and the default branch reacts to focus changes. Each constructor routes its
 * parameters into the fields in its own order, so the constructor used must match what the branch
 * for that kind reads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.compose.animation.core.AnimationScope;
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic;
import androidx.compose.foundation.gestures.NestedScrollScope;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.interaction.PressInteraction;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory;
import androidx.compose.foundation.lazy.layout.LazyLayoutKt;
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState;
import androidx.compose.foundation.lazy.layout.PrefetchScheduler;
import androidx.compose.foundation.text.CoreTextFieldKt;
import androidx.compose.foundation.text.LegacyTextFieldState;
import androidx.compose.material3.internal.AnchoredDraggableState;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.layout.SubcomposeLayoutState;
import androidx.compose.ui.text.input.ImeOptions;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.compose.ui.text.input.TextInputService;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.tv.material3.SurfaceImplKt;

import coil.compose.AsyncImagePainter;

import com.zenvaria.tv.cast.CastDeviceChooserKt;
import com.zenvaria.tv.cast.CastManager;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.data.news.NewsSourceSelection;
import com.zenvaria.tv.network.IptvPlaybackConnections;
import com.zenvaria.tv.recording.LiveRecording;
import com.zenvaria.tv.recording.LiveRecordingService;
import com.zenvaria.tv.ui.components.AudioTrackSelectorKt;
import com.zenvaria.tv.ui.components.ContextAction;
import com.zenvaria.tv.ui.components.ContextMenuKt;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsViewModel;
import com.zenvaria.tv.ui.screens.home.CategoryViewAllScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeViewModel;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogsKt;
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo;
import com.zenvaria.tv.ui.screens.player.IptvVodStreamGate;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.settings.KidsListApprovalDialogKt;
import com.zenvaria.tv.ui.screens.settings.KidsListApprovalUi;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;
import com.zenvaria.tv.ui.screens.tv.live.ChannelLogoKt;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenSourcesDialogKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvGroupHomeKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvStreamGate;
import com.zenvaria.tv.ui.screens.tv.live.RecordingsDialogKt;
import com.zenvaria.tv.util.DeviceType;

import java.text.DateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ComposeLambdaDispatcher implements Function1 {
    /**
     * These are the four captured values, and their meaning depends on kind. Each branch of invoke
     * casts them to different types, so the same field can hold a List for one kind and an
     * ExoPlayer for another.
     */
    public final Object firstArg;
    public final Object fourthArg;
    public final Object secondArg;
    public final Object thirdArg;
    /**
     * Selects the branch of invoke. Values 0 to 28 have their own case, and every other value
     * falls to the default focus branch.
     */
    public final byte kind;

    /**
     * Always builds kind 0, whose branch reads secondArg and firstArg as one-argument functions
     * and fourthArg and thirdArg as zero-argument ones.
     */
    public ComposeLambdaDispatcher(ZeroArgFunction fourthArg, Function1 secondArg, Function1 firstArg, ZeroArgFunction thirdArg) {
        this.kind = 0;
        this.secondArg = secondArg;
        this.fourthArg = fourthArg;
        this.thirdArg = thirdArg;
        this.firstArg = firstArg;
    }

    /**
     * General form that stores the values as given and takes kind from the caller. The caller must
     * pick the field order the matching branch expects; for example, kind 2 reads secondArg as a
     * CastManager and firstArg as a Context.
     */
    public ComposeLambdaDispatcher(Object secondArg, Object firstArg, Object fourthArg, Object thirdArg, byte kind) {
        this.kind = kind;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.fourthArg = fourthArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Same as the general form, but typed so the two ClickAction2 values land in secondArg and
     * firstArg. Nothing here checks kind against those types.
     */
    public ComposeLambdaDispatcher(Object fourthArg, Object thirdArg, ClickAction2 secondArg, ClickAction2 firstArg, byte kind) {
        this.kind = kind;
        this.fourthArg = fourthArg;
        this.thirdArg = thirdArg;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
    }

    /**
     * Fits list branches that read firstArg as a List, secondArg as a callback and fourthArg as a
     * zero-argument function, such as kinds 14, 19 and 20.
     */
    public ComposeLambdaDispatcher(List firstArg, Object thirdArg, Function1 secondArg, ZeroArgFunction fourthArg, byte kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
        this.secondArg = secondArg;
        this.fourthArg = fourthArg;
    }

    /**
     * Fits list branches whose fourth value is not a function. For example, kind 1 reads firstArg
     * as the List, fourthArg as a String, secondArg as the callback and thirdArg as a
     * MutableIntState.
     */
    public ComposeLambdaDispatcher(List firstArg, Object fourthArg, Function1 secondArg, Object thirdArg, byte kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.fourthArg = fourthArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Always builds kind 11, putting the FocusRequester in thirdArg, where that branch reads it.
     */
    public ComposeLambdaDispatcher(KidsListApprovalUi firstArg, Function1 secondArg, FocusRequester requester, ZeroArgFunction fourthArg) {
        this.kind = 11;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = requester;
        this.fourthArg = fourthArg;
    }

    /**
     * Always builds kind 21, whose branch reads firstArg, fourthArg, thirdArg and secondArg in
     * that order as its first four arguments.
     */
    public ComposeLambdaDispatcher(WheelScrollState firstArg, MouseWheelScrollingLogic fourthArg, NestedScrollScope thirdArg, Function1 secondArg) {
        this.kind = 21;
        this.firstArg = firstArg;
        this.fourthArg = fourthArg;
        this.thirdArg = thirdArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object invoke(Object p0) {
        // p0 is cast to the branch's own type, such as LazyListScope, DisposableEffectScope,
        // MediaItem, String or Integer. A value of another type fails with a ClassCastException at
        // that cast.
        switch (this.kind) {
            case 0:
                return ((AnchoredDraggableState.Companion) null).b((Function1) this.secondArg, (ZeroArgFunction) this.fourthArg, (ZeroArgFunction) this.thirdArg, (Function1) this.firstArg, p0);
            case 1:
                return AudioTrackSelectorKt.audioTrackListItems((List) this.firstArg, (String) this.fourthArg, (Function1) this.secondArg, (MutableIntState) this.thirdArg, (LazyListScope) p0);
            case 2:
                return CastDeviceChooserKt.registerRouteCallback((CastManager) this.secondArg, (Context) this.firstArg, (State) this.fourthArg, (SnapshotStateList) this.thirdArg, (DisposableEffectScope) p0);
            case 3:
                return CategorySidebarKt.categoryFocusEffect((Map) this.secondArg, (String) this.firstArg, (FocusRequester) this.fourthArg, (String) this.thirdArg, (DisposableEffectScope) p0);
            case 4:
                return CategoryViewAllScreenKt.categoryItemClicked((HomeViewModel) this.secondArg, (String) this.firstArg, (List) this.fourthArg, (MutableState) this.thirdArg, (MediaItem) p0);
            case 5:
                return ChannelLogoKt.onLogoLoadError((String) this.secondArg, (String) this.firstArg, (MutableState) this.fourthArg, (MutableState) this.thirdArg, (AsyncImagePainter.State.Error) p0);
            case 6:
                return CollectionDetailsScreenKt.collectionItemAction((CollectionDetailsViewModel) this.secondArg, (FiveArgFunction) this.firstArg, (Function2) this.fourthArg, (Context) this.thirdArg, (MediaItem) p0);
            case 7:
                return ContextMenuKt.onContextActionSelected((ZeroArgFunction) this.fourthArg, (ZeroArgFunction) this.thirdArg, (ZeroArgFunction) this.secondArg, (ZeroArgFunction) this.firstArg, (ContextAction) p0);
            case 8:
                return CoreTextFieldKt.j((LegacyTextFieldState) this.secondArg, (TextInputService) this.firstArg, (TextFieldValue) this.fourthArg, (ImeOptions) this.thirdArg, (DisposableEffectScope) p0);
            case 9:
                return FullscreenSourcesDialogKt.addSourceItems((List) this.firstArg, (EnrichedChannel) this.fourthArg, (Function1) this.secondArg, (Modifier) this.thirdArg, (LazyListScope) p0);
            case 10:
                // Kind 10 works on the container passed as p0 instead of forwarding to another
                // function. It files uid into the set under key, keeps a running store count and
                // remembers the last uid stored.
                HeartbeatStorage heartbeatStorage = (HeartbeatStorage) this.secondArg;
                String uid = (String) this.firstArg;
                String fis = (String) this.fourthArg;
                PreferencesKey key = (PreferencesKey) this.thirdArg;
                Collector container = (Collector) p0;
                heartbeatStorage.getClass();
                // A missing last-stored value is replaced with the empty string, so the equals
                // check below always has a String to compare.
                Object v = container.get(HeartbeatStorage.LAST_STORED_KEY);
                if (v == null) {
                    v = "";
                }
                // This branch handles a uid that differs from the last one stored: it adds the uid
                // to the set under key and advances the count.
                if (!((String) v).equals(uid)) {
                    PreferencesKey FIS_PREFERENCE_KEY = HeartbeatStorage.COUNT_KEY;
                    Object v2 = container.get(FIS_PREFERENCE_KEY);
                    if (v2 == null) {
                        v2 = 0L;
                    }
                    long count = (Long) v2;
                    // The count defaults to 0. When the next store would make it 30 (stored count
                    // 29), cleanUpStoredEntries runs first and its return value replaces count, so
                    // the value written below is that result plus one rather than 30.
                    if (count + 1 == 30) {
                        count = heartbeatStorage.cleanUpStoredEntries(container);
                    }
                    Object v3 = container.get(key);
                    if (v3 == null) {
                        v3 = new HashSet();
                    }
                    // The stored set is copied into a new HashSet before adding, so the collection
                    // read from the container is not changed in place and a fresh set is written
                    // back. A missing set starts empty, and adding a uid already present leaves
                    // the set unchanged.
                    Set set = new HashSet((Collection) v3);
                    set.add(uid);
                    container.set(key, set);
                    container.set(FIS_PREFERENCE_KEY, count + 1);
                    // Recording uid as the last one stored sends a repeat call with the same uid
                    // to the branch below, so the count is not bumped again.
                    container.set(HeartbeatStorage.LAST_STORED_KEY, uid);
                    return null;
                }
                // This is the same uid as last time. If uid is already filed under a key whose
                // name differs from fis, it is removed there and added to the set under key. If it
                // is not found, or is already under a key named fis, nothing changes.
                PreferencesKey storedKey = heartbeatStorage.findStoredKey(container, uid);
                if (storedKey != null && !storedKey.name.equals(fis)) {
                    // The remove-then-add pair runs while holding the heartbeatStorage monitor.
                    // Other code synchronizing on the same object therefore never sees uid removed
                    // but not yet re-added.
                    synchronized (heartbeatStorage) {
                        heartbeatStorage.removeStoredEntry(container, uid);
                        Object v4 = container.get(key);
                        if (v4 == null) {
                            v4 = new HashSet();
                        }
                        Set set2 = new HashSet((Collection) v4);
                        set2.add(uid);
                        container.set(key, set2);
                    }
                }
                return null;
            case 11:
                return KidsListApprovalDialogKt.populateTitleList((KidsListApprovalUi) this.firstArg, (Function1) this.secondArg, (FocusRequester) this.thirdArg, (ZeroArgFunction) this.fourthArg, (LazyListScope) p0);
            case 12:
                return LazyLayoutKt.e((LazyLayoutPrefetchState) this.secondArg, (LazyLayoutItemContentFactory) this.firstArg, (SubcomposeLayoutState) this.fourthArg, (PrefetchScheduler) this.thirdArg, (DisposableEffectScope) p0);
            case 13:
                return LiveRecordingService.resolveRecordingFile((DummyHolder) this.secondArg, (LiveRecordingService) this.firstArg, (LiveRecording) this.fourthArg, (String) this.thirdArg, (String) p0);
            case 14:
                return LiveTvEnhancementsKt.enhancementListItems((List) this.firstArg, (FocusRequester) this.thirdArg, (Function1) this.secondArg, (ZeroArgFunction) this.fourthArg, (LazyListScope) p0);
            case 15:
                return LiveTvGroupHomeKt.groupListItems((List) this.firstArg, (String) this.fourthArg, (Function1) this.secondArg, (MutableState) this.thirdArg, (LazyListScope) p0);
            case 16:
                return LiveTvScreenKt.switchPlayerStream((ExoPlayer) this.secondArg, (MutableState) this.firstArg, (SnapshotStateMap) this.fourthArg, (SnapshotStateMap) this.thirdArg, (String) p0);
            case 17:
                return LiveTvScreenKt.loadChannelStream((Context) this.secondArg, (SnapshotStateMap) this.firstArg, (ExoPlayer) this.fourthArg, (MutableState) this.thirdArg, (String) p0);
            case 18:
                return LiveTvScreenKt.playerStreamEffect((ExoPlayer) this.secondArg, (LiveTvStreamGate) this.firstArg, (IptvPlaybackConnections) this.fourthArg, (MultiviewTileConfig) this.thirdArg, (DisposableEffectScope) p0);
            case 19:
                return MobilePlayerPanelsKt.sourceListItems((List) this.firstArg, (StreamSource) this.thirdArg, (Function1) this.secondArg, (ZeroArgFunction) this.fourthArg, (LazyListScope) p0);
            case 20:
                return MobilePlayerPanelsKt.selectableListItems((List) this.firstArg, (Integer) this.thirdArg, (Function1) this.secondArg, (ZeroArgFunction) this.fourthArg, (LazyListScope) p0);
            case 21:
                return MouseWheelScrollingLogic.a((WheelScrollState) this.firstArg, (MouseWheelScrollingLogic) this.fourthArg, (NestedScrollScope) this.thirdArg, (Function1) this.secondArg, (AnimationScope) p0);
            case 22:
                return NetflixHomeKt.netflixChannelPreviewEffect((ExoPlayer) this.secondArg, (State) this.firstArg, (State) this.fourthArg, (MutableState) this.thirdArg, (DisposableEffectScope) p0);
            case 23:
                return NewsSettingsDialogsKt.buildProviderList((List) this.fourthArg, (NewsSourceSelection) this.thirdArg, (Function1) this.secondArg, (Function1) this.firstArg, (LazyListScope) p0);
            case 24:
                return PlayerScreenKt.audioTrackSelected((ExoPlayer) this.secondArg, (MutableState) this.firstArg, (MutableState) this.fourthArg, (MutableIntState) this.thirdArg, (AudioTrackInfo) p0);
            case 25:
                return PlayerScreenKt.playerLifecycleEffect((wu3) this.secondArg, (Activity) this.firstArg, (ExoPlayer) this.fourthArg, (IptvVodStreamGate) this.thirdArg, (DisposableEffectScope) p0);
            case 26:
                return PlayerScreenKt.playerDeviceEffect((DeviceType) this.secondArg, (Context) this.firstArg, (ExoPlayer) this.fourthArg, (MutableState) this.thirdArg, (DisposableEffectScope) p0);
            case 27:
                return RecordingsDialogKt.buildRecordingItems((State) this.secondArg, (FocusRequester) this.firstArg, (MutableState) this.fourthArg, (DateFormat) this.thirdArg, (LazyListScope) p0);
            case 28:
                return SearchScreenKt.onSearchIndexChanged((MutableLongState) this.secondArg, (MutableState) this.firstArg, (MutableState) this.fourthArg, (MutableIntState) this.thirdArg, (Integer) p0);
            // Any kind not listed above, including 29, lands here. The fields are read as a
            // coroutine scope, a border-visibility State, an interaction source and the last
            // press.
            default:
                CoroutineScope coroutineScope = (CoroutineScope) this.secondArg;
                State showFocusBorder$delegate = (State) this.firstArg;
                MutableInteractionSource interactionSource = (MutableInteractionSource) this.fourthArg;
                PressInteraction.Press lastPressInteraction = (PressInteraction.Press) this.thirdArg;
                FocusState focusState = (FocusState) p0;
                int[] stateMapping = SurfaceImplKt.a;
                // Only when focus is lost while the focus border is still shown does it hand a
                // PressReleaseAction for that press to l70.c on the scope. This branch returns
                // c08.a either way.
                if (!focusState.isFocused() && ((Boolean) showFocusBorder$delegate.getValue()).booleanValue()) {
                    l70.c(coroutineScope, null, null, new PressReleaseAction(interactionSource, lastPressInteraction, null), 3);
                }
                return c08.a;
        }
    }
}
