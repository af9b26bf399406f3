/*
 * Packs many single-argument callbacks into one class: a kind byte picks the target function, and
 * five untyped slots hold the values it captured. invoke casts the slots and its argument to the
 * types that kind expects, forwards them to a Compose UI or library function, and returns that
 * function's result. Six constructors fix kind and the slot layout; the general constructor
 * accepts any layout, so its caller must match the slot order the chosen branch reads. A wrong
 * kind or argument type fails with ClassCastException only when invoke runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.compose.animation.core.AnimationSpec;
import androidx.compose.animation.core.DecayAnimationSpec;
import androidx.compose.foundation.gestures.AnchoredDraggableState;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.text.KeyboardActionScope;
import androidx.compose.foundation.text.LegacyTextFieldState;
import androidx.compose.foundation.text.TextFieldCursorKt;
import androidx.compose.foundation.text.input.internal.AndroidLegacyPlatformTextInputServiceAdapter;
import androidx.compose.foundation.text.input.internal.CursorAnimationState;
import androidx.compose.foundation.text.input.internal.LegacyTextInputMethodRequest;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.compose.ui.text.input.ImeOptions;
import androidx.compose.ui.text.input.OffsetMapping;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.cast.CastDeviceChooserKt;
import com.zenvaria.tv.cast.CastManager;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.data.model.Subtitle;
import com.zenvaria.tv.data.repository.ProfileRepository;
import com.zenvaria.tv.ui.components.DragReorderState;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;
import com.zenvaria.tv.ui.screens.home.HomeBackPress;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayerKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayerKt;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.search.SearchViewModel;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewOverlayKt;
import com.zenvaria.tv.ui.screens.tv.live.MultiviewTile;
import com.zenvaria.tv.ui.screens.tv.live.SearchOverlayKt;
import com.zenvaria.tv.util.DeviceType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class ComposeDispatchLambda implements Function1 {
    /**
     * Selects the branch in invoke; any value without its own case, including any above 16, falls
     * to the music list branch.
     */
    public final byte kind;
    /**
     * The five slots have no fixed meaning, and each kind reads them in its own order: first is a
     * change callback under kind 15 but a device list under kind 4.
     */
    public final Object first;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object second;

    /**
     * Kind 9 layout puts subtitles in second, the current subtitle in fourth, the select callback
     * in first, the dismiss slot in third and the label in fifth, matching the order invoke reads
     * for this kind.
     */
    public ComposeDispatchLambda(List subtitles, Subtitle subtitle, Function1 onSelect, ContentSlot onDismiss, String label) {
        kind = 9;
        this.second = subtitles;
        this.fourth = subtitle;
        this.first = onSelect;
        this.third = onDismiss;
        this.fifth = label;
    }

    /**
     * Kind 1 stores the text field value, adapter and IME options in third to fifth and both
     * callbacks in first and second, the order the adapter call in invoke reads them.
     */
    public ComposeDispatchLambda(TextFieldValue value, AndroidLegacyPlatformTextInputServiceAdapter adapter, ImeOptions options,
            Function1 onEditCommand, Function1 onImeAction) {
        kind = 1;
        this.third = value;
        this.fourth = adapter;
        this.fifth = options;
        this.first = onEditCommand;
        this.second = onImeAction;
    }

    /**
     * Used for every kind without its own constructor; nothing here checks that the slots suit the
     * kind, so the caller must keep the order right.
     */
    public ComposeDispatchLambda(Object first, Object second, Object third, Object fourth, Object fifth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Kind 4 puts the cast manager in second and the dismiss slot in third; invoke reads third
     * before second, which restores the parameter order of addTargetItems.
     */
    public ComposeDispatchLambda(ArrayList devices, ContentSlot onDismiss, CastManager castManager, ContentSlot onConnected, Context context) {
        kind = 4;
        this.first = devices;
        this.third = onDismiss;
        this.second = castManager;
        this.fourth = onConnected;
        this.fifth = context;
    }

    /**
     * Kind 0 spreads the anchored-drag settings: thresholds in first and third, the two animation
     * specs in fourth and fifth, and the value-change check in second.
     */
    public ComposeDispatchLambda(AnimationSpec snapSpec, DecayAnimationSpec decaySpec, Function1 positionalThreshold,
            ContentSlot velocityThreshold, Function1 confirmValueChange) {
        kind = 0;
        this.first = positionalThreshold;
        this.third = velocityThreshold;
        this.fourth = snapSpec;
        this.fifth = decaySpec;
        this.second = confirmValueChange;
    }

    /**
     * Kind 15 keeps the change callback in first and the list data in second to fifth; invoke
     * passes first as the last captured value.
     */
    public ComposeDispatchLambda(List items, String selectedKey, List order, DragReorderState state, Function1 onChange) {
        kind = 15;
        this.second = items;
        this.third = selectedKey;
        this.fourth = order;
        this.fifth = state;
        this.first = onChange;
    }

    /**
     * Casts the argument to what the selected kind expects, such as a LazyListScope for
     * list-building kinds or a DisposableEffectScope for effect kinds, and returns the target's
     * result unchanged.
     */
    @Override
    public final Object invoke(Object p1) {
        Object result;
        switch (this.kind) {
            case 16: {
                // Kind 16 forwards captured cursor animation, offset mapping, text value, field
                // state and brush to a TextFieldCursorKt helper along with the ContentDrawScope
                // argument.
                result = TextFieldCursorKt.a((CursorAnimationState)this.first, (OffsetMapping)this.second, (TextFieldValue)this.third, (LegacyTextFieldState)this.fourth, (Brush)this.fifth, (ContentDrawScope)p1);
                break;
            }
            case 15: {
                result = SettingsScreenKt.reorderListItems((List)this.second, (String)this.third, (List)this.fourth, (DragReorderState)this.fifth, (Function1)this.first, (LazyListScope)p1);
                break;
            }
            case 14: {
                // Kinds 10, 11 and 14 receive a DisposableEffectScope and return whatever their
                // target builds for it.
                result = SearchScreenKt.searchDisposableEffect((LifecycleHost)this.first, (SearchViewModel)this.second, (SoftwareKeyboardController)this.third, (MutableState)this.fourth, (MutableLongState)this.fifth, (DisposableEffectScope)p1);
                break;
            }
            case 13: {
                result = SearchOverlayKt.onKeyboardAction((SoftwareKeyboardController)this.first, (LazyListState)this.second, (CoroutineScope)this.third, (MutableState)this.fourth, (FocusRequester)this.fifth, (KeyboardActionScope)p1);
                break;
            }
            case 12: {
                // Kind 12 passes a JSONObject argument, together with captured profile data, to
                // ProfileRepository.readProfileJson.
                result = ProfileRepository.readProfileJson((String)this.first, (ProfileRepository)this.second, (List)this.third, (Set)this.fourth, (String)this.fifth, (JSONObject)p1);
                break;
            }
            case 11: {
                result = PlayerScreenKt.registerDisposableEffect((DeviceType)this.first, (LifecycleOwnerRef)this.second, (Activity)this.third, (MutableState)this.fourth, (MutableState)this.fifth, (DisposableEffectScope)p1);
                break;
            }
            case 10: {
                result = MultiviewOverlayKt.registerPlayerListener((ExoPlayer)this.first, (MutableState)this.second, (HashSet)this.third, (MultiviewTile)this.fourth, (MutableState)this.fifth, (DisposableEffectScope)p1);
                break;
            }
            case 9: {
                result = MobilePlayerPanelsKt.subtitleListItems((List)this.second, (Subtitle)this.fourth, (Function1)this.first, (ContentSlot)this.third, (String)this.fifth, (LazyListScope)p1);
                break;
            }
            case 8: {
                result = HomeScreenKt.handleMediaItem((Function1)this.first, (Function1)this.second, (Function2)this.third, (Function1)this.fourth, (ComposableItemContent)this.fifth, (MediaItem)p1);
                break;
            }
            case 7: {
                result = HomeScreenKt.onFocusStateChanged((HomeBackPress)this.first, (MutableState)this.second, (MutableState)this.third, (MutableLongState)this.fourth, (MutableState)this.fifth, (FocusState)p1);
                break;
            }
            case 6: {
                // The Integer cast does not unbox, so a null argument reaches onIndexSelected as
                // null.
                result = DetailsScreenKt.onIndexSelected((DetailsViewModel)this.first, (MutableIntState)this.second, (MutableIntState)this.third, (MutableState)this.fourth, (MutableIntState)this.fifth, (Integer)p1);
                break;
            }
            case 5: {
                // Kinds 2 and 5 take a Boolean that is cast but not unboxed here.
                result = CategorySidebarKt.onFocusChange((Function1)this.first, (MutableState)this.second, (MutableState)this.third, (MutableState)this.fourth, (MutableState)this.fifth, (Boolean)p1);
                break;
            }
            case 4: {
                result = CastDeviceChooserKt.addTargetItems((ArrayList)this.first, (ContentSlot)this.third, (CastManager)this.second, (ContentSlot)this.fourth, (Context)this.fifth, (LazyListScope)p1);
                break;
            }
            case 3: {
                result = ArvioTvPlayerKt.onStreamSelected((Function1)this.first, (CoroutineScope)this.second, (MutableState)this.third, (MutableState)this.fourth, (FocusRequester)this.fifth, (StreamSource)p1);
                break;
            }
            case 2: {
                result = ArvioMobilePlayerKt.onSeekDragEnd((MutableState)this.first, (State)this.second, (MutableLongState)this.third, (MutableLongState)this.fourth, (State)this.fifth, (Boolean)p1);
                break;
            }
            // This default sits ahead of cases 1 and 0, but a Java switch matches by value, so 0
            // and 1 still reach their own cases and only unlisted kinds arrive here.
            default: {
                result = TvMusicScreenKt.musicListItems((List)this.first, (String)this.second, (Map)this.third, (Function2)this.fourth, (MusicActions)this.fifth, (LazyListScope)p1);
                break;
            }
            case 1: {
                result = AndroidLegacyPlatformTextInputServiceAdapter.a((TextFieldValue)this.third, (AndroidLegacyPlatformTextInputServiceAdapter)this.fourth, (ImeOptions)this.fifth, (Function1)this.first, (Function1)this.second, (LegacyTextInputMethodRequest)p1);
                break;
            }
            case 0: {
                // p1 is passed on as a plain Object with no cast, so this kind accepts any
                // argument at this point.
                result = AnchoredDraggableState.Companion.h((Function1)this.first, (ContentSlot)this.third, (AnimationSpec)this.fourth, (DecayAnimationSpec)this.fifth, (Function1)this.second, p1);
                break;
            }
        }
        return result;
    }
}
