/*
 * Stores the arguments of one composable call together with a kind byte, and when Compose calls
 * invoke with a Composer and a changed value, calls the composable that kind selects with those
 * arguments. Every constructor spreads its parameters over the same six slots (first, modifier,
 * content, second, third, flag) plus two int masks. The switch in invoke then casts each slot back
 * to the type its branch expects. A constructor and a kind must therefore agree on what sits in
 * each slot, or the casts throw ClassCastException.
 */
package unnamed;

import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.contextmenu.ContextMenuColors;
import androidx.compose.foundation.contextmenu.ContextMenuUiKt;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.ExposedDropdownMenuBoxScope;
import androidx.compose.material3.IconButtonColors;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.state.ToggleableState;
import androidx.tv.material3.CheckboxColors;
import androidx.tv.material3.CheckboxKt;

import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.ui.components.ContextMenuKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.profile.PinEntryDialogKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.LivePlayerControlsKt;
import com.zenvaria.tv.ui.screens.tv.live.SearchOverlayKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Re-invokes one of several composables, selected by kind, with the captured arguments.
public final class ComposableInvoker implements Function2 {
    /**
     * Picks the branch in invoke: 0 to 12 each have their own case, and every other value falls to
     * the watchlist grid.
     */
    public final byte kind;
    public final Object first;
    /**
     * Despite its name this slot is not always a Modifier: kind 2 keeps a subtitle String here and
     * kind 9 keeps its Function1 submit callback.
     */
    public final Object modifier;
    /**
     * Usually a ZeroArgFunction callback, but kind 10 and the default branch cast it to String.
     */
    public final Object content;
    public final Object second;
    public final Object third;
    public final boolean flag;
    /**
     * Passed on unchanged to the target, except in kind 0, where it is OR'd with 1 and then run
     * through updateChangedFlags.
     */
    public final int changedFlags;
    /**
     * Receives the constructors' defaults argument and is forwarded as the second int mask in
     * every branch.
     */
    public final int changedFlags2;

    /**
     * Takes content as a String, so it only fits branches that cast content to String: kind 10 and
     * the default. Any kind that casts content to ZeroArgFunction would fail with it.
     */
    public ComposableInvoker(Object first, String content, Modifier modifier, Object second, Object third, boolean flag, int changed, int defaults, byte kind) {
        this.kind = kind;
        this.first = first;
        this.content = content;
        this.modifier = modifier;
        this.second = second;
        this.third = third;
        this.flag = flag;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                ToggleableState toggleableState = (ToggleableState) this.first;
                Modifier modifier = (Modifier) this.modifier;
                float checkboxSize = CheckboxKt.a;
                // The lowest bit of the stored mask is set before updateChangedFlags sees it. With
                // changedFlags = 6, for example, the value passed in is 7.
                CheckboxKt.TriStateCheckbox(toggleableState, (ZeroArgFunction) this.content, modifier, this.flag, (CheckboxColors) this.second, (MutableInteractionSource) this.third, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), this.changedFlags2);
                // Kind 0 returns the shared unit value rather than a result from the checkbox
                // call.
                return UnitValue.INSTANCE;
            case 1:
                // Kind 1 uses the material3 checkbox instead of the TV one, so second must hold
                // material3 CheckboxColors, not the TV type used by kind 0.
                return androidx.compose.material3.CheckboxKt.b((ToggleableState) this.first, (ZeroArgFunction) this.content, (Modifier) this.modifier, this.flag, (androidx.compose.material3.CheckboxColors) this.second, (MutableInteractionSource) this.third, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 2:
                return ContextMenuKt.restartContextMenu(this.flag, (String) this.first, (String) this.modifier, (List) this.second, (Function1) this.third, (ZeroArgFunction) this.content, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 3:
                return ContextMenuUiKt.h((String) this.first, this.flag, (ContextMenuColors) this.second, (Modifier) this.modifier, (Function3) this.third, (ZeroArgFunction) this.content, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 4:
                return ExposedDropdownMenuBoxScope.a((ExposedDropdownMenuBoxScope) this.first, this.flag, (ZeroArgFunction) this.content, (Modifier) this.modifier, (ScrollState) this.second, (Function3) this.third, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 5:
                // Unlike the other kinds, first holds the colors here and second holds the
                // Function2 icon content.
                return IconButtonKt.d((ZeroArgFunction) this.content, (Modifier) this.modifier, this.flag, (IconButtonColors) this.first, (MutableInteractionSource) this.third, (Function2) this.second, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 6:
                return LivePlayerControlsKt.restartControlButton((ImageVector) this.first, (String) this.second, (ZeroArgFunction) this.content, (Modifier) this.modifier, (FocusRequester) this.third, this.flag, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 7:
                // Kinds 7 and 8 share one layout and differ only in what second holds: an Integer
                // index here, a StreamSource in kind 8.
                return MobilePlayerPanelsKt.restartIndexPanel(this.flag, (List) this.first, (Integer) this.second, (Function1) this.third, (ZeroArgFunction) this.content, (Modifier) this.modifier, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 8:
                return MobilePlayerPanelsKt.restartSourcePanel(this.flag, (List) this.first, (StreamSource) this.second, (Function1) this.third, (ZeroArgFunction) this.content, (Modifier) this.modifier, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 9:
                // The submit callback is read from the modifier slot, matching where the kind-9
                // constructor stores it.
                return PinEntryDialogKt.restartPinEntryDialog((String) this.first, (Function1) this.modifier, (ZeroArgFunction) this.content, this.flag, (String) this.second, (String) this.third, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 10:
                // second is unboxed as a Float and content as a String, so this kind needs the
                // String-content constructor.
                return PlayerScreenKt.pulsingLogoContent((String) this.first, (String) this.content, (Modifier) this.modifier, (Float) this.second, (String) this.third, this.flag, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 11:
                return SearchOverlayKt.restartChannelResult((EnrichedChannel) this.first, (String) this.second, (Function1) this.third, (ZeroArgFunction) this.content, this.flag, (Modifier) this.modifier, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            case 12:
                return SettingsScreenKt.restartSettingsRow((String) this.first, (String) this.second, (String) this.third, this.flag, (ZeroArgFunction) this.content, (Modifier) this.modifier, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
            // Catches every kind not listed above, so an unexpected byte also lands here and
            // depends on these casts holding.
            default:
                return WatchlistScreenKt.restartWatchlistGrid((List) this.first, (String) this.content, (Modifier) this.modifier, (Function1) this.second, (Function1) this.third, this.flag, this.changedFlags, this.changedFlags2, (Composer) composer, ((Integer) changed).intValue());
        }
    }

    /**
     * Serves the checkbox kinds 0 and 1. colors is typed Object because the two branches cast it
     * to different CheckboxColors classes.
     */
    public ComposableInvoker(ToggleableState toggleableState, ZeroArgFunction onClick, Modifier modifier, boolean flag, Object colors, MutableInteractionSource interactionSource, int changed, int defaults, byte kind) {
        this.kind = kind;
        this.first = toggleableState;
        this.content = onClick;
        this.modifier = modifier;
        this.flag = flag;
        this.second = colors;
        this.third = interactionSource;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Serves kinds 7 and 8. The selection goes into second, which kind 7 reads as Integer and kind
     * 8 as StreamSource.
     */
    public ComposableInvoker(boolean flag, List list, Serializable selection, Function1 onSelect, ZeroArgFunction onDismiss, Modifier modifier, int changed, int defaults, byte kind) {
        this.kind = kind;
        this.flag = flag;
        this.first = list;
        this.second = selection;
        this.third = onSelect;
        this.content = onDismiss;
        this.modifier = modifier;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Fixes kind 2 and puts the subtitle into the modifier slot, where the context-menu branch
     * reads it back as a String.
     */
    public ComposableInvoker(boolean flag, String title, String subtitle, List list, Function1 onSelect, ZeroArgFunction onDismiss, int changed, int defaults) {
        this.kind = (byte) 2;
        this.flag = flag;
        this.first = title;
        this.modifier = subtitle;
        this.second = list;
        this.third = onSelect;
        this.content = onDismiss;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Fixes kind 3. The Function3 leading icon goes into third and the click callback into
     * content.
     */
    public ComposableInvoker(String label, boolean flag, ContextMenuColors contextMenuColors, Modifier modifier, Function3 leadingIcon, ZeroArgFunction onClick, int changed, int defaults) {
        this.kind = (byte) 3;
        this.first = label;
        this.flag = flag;
        this.second = contextMenuColors;
        this.modifier = modifier;
        this.third = leadingIcon;
        this.content = onClick;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Fixes kind 9. onSubmit is stored in the modifier slot, and message and error go into second
     * and third.
     */
    public ComposableInvoker(String title, Function1 onSubmit, ZeroArgFunction onDismiss, boolean flag, String message, String error, int changed, int defaults) {
        this.kind = (byte) 9;
        this.first = title;
        this.modifier = onSubmit;
        this.content = onDismiss;
        this.flag = flag;
        this.second = message;
        this.third = error;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Fixes kind 12. Title, subtitle and value fill first to third, all read back as Strings.
     */
    public ComposableInvoker(String title, String subtitle, String value, boolean flag, ZeroArgFunction onClick, Modifier modifier, int changed, int defaults) {
        this.kind = (byte) 12;
        this.first = title;
        this.second = subtitle;
        this.third = value;
        this.flag = flag;
        this.content = onClick;
        this.modifier = modifier;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Fixes kind 11. The query is stored in second, and the focus callback in content.
     */
    public ComposableInvoker(EnrichedChannel enrichedChannel, String query, Function1 onSelect, ZeroArgFunction onFocus, boolean flag, Modifier modifier, int changed, int defaults) {
        this.kind = (byte) 11;
        this.first = enrichedChannel;
        this.second = query;
        this.third = onSelect;
        this.content = onFocus;
        this.flag = flag;
        this.modifier = modifier;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Fixes kind 4. The dismiss callback goes into content, the scroll state into second and the
     * menu content into third.
     */
    public ComposableInvoker(ExposedDropdownMenuBoxScope exposedDropdownMenuBoxScope, boolean flag, ZeroArgFunction onDismissRequest, Modifier modifier, ScrollState scrollState, Function3 menuContent, int changed, int defaults) {
        this.kind = (byte) 4;
        this.first = exposedDropdownMenuBoxScope;
        this.flag = flag;
        this.content = onDismissRequest;
        this.modifier = modifier;
        this.second = scrollState;
        this.third = menuContent;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Fixes kind 5. The colors go into first and the icon content into second, the reverse of most
     * other kinds.
     */
    public ComposableInvoker(ZeroArgFunction onClick, Modifier modifier, boolean flag, IconButtonColors iconButtonColors, MutableInteractionSource interactionSource, Function2 iconContent, int changed, int defaults) {
        this.kind = (byte) 5;
        this.content = onClick;
        this.modifier = modifier;
        this.flag = flag;
        this.first = iconButtonColors;
        this.third = interactionSource;
        this.second = iconContent;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }

    /**
     * Fixes kind 6. The icon goes into first, the description into second and the focus requester
     * into third.
     */
    public ComposableInvoker(ImageVector imageVector, String description, ZeroArgFunction onClick, Modifier modifier, FocusRequester focusRequester, boolean flag, int changed, int defaults) {
        this.kind = (byte) 6;
        this.first = imageVector;
        this.second = description;
        this.content = onClick;
        this.modifier = modifier;
        this.third = focusRequester;
        this.flag = flag;
        this.changedFlags = changed;
        this.changedFlags2 = defaults;
    }
}
