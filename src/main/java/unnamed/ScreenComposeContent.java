/*
 * Stands for one of four three-argument composable bodies, and each constructor fixes which one
 * through kind. Kind 0 goes to ClickableKt, 1 to PersonModalKt.personModalContent, 2 to
 * QuickActionMenuKt.quickActionMenuContent, and 3 to SettingsScreenKt.settingsScreenContent. All
 * constructors fill the same shared Object and boolean fields, but each kind stores different
 * types in them, so a field's name says little about its content. Invoke casts the fields back in
 * the layout its kind used, then appends the three call arguments: a scope or Modifier, a Composer
 * and an Integer.
 */
package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.semantics.Role;

import com.zenvaria.tv.data.model.CatalogPackManifest;
import com.zenvaria.tv.data.model.PersonDetails;
import com.zenvaria.tv.ui.components.PersonModalKt;
import com.zenvaria.tv.ui.components.QuickActionMenuKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ScreenComposeContent implements Function3 {
    public final byte kind;
    /**
     * Holds a FocusRequester for kinds 1 and 2, and a String for kinds 0 and 3.
     */
    public final Object label;
    /**
     * The one Object-typed slot every kind fills with the same type, passed through uncast.
     */
    public final ZeroArgFunction onClick;
    /**
     * Holds a ZeroArgFunction for kinds 0 and 2, a MutableIntState for kind 1, and a
     * CatalogPackManifest for kind 3.
     */
    public final Object content;
    /**
     * Holds a ZeroArgFunction for kinds 0 and 2, a ScrollState for kind 1, and a Function1 for
     * kind 3.
     */
    public final Object action;
    /**
     * Holds a Role for kind 0, a Function2 for kind 1, a MutableState for kind 2, and a
     * MutableIntState for kind 3.
     */
    public final Object stateHolder;
    /**
     * Holds a String for kind 0, PersonDetails for kind 1, a MutableIntState for kind 2, and a
     * FocusRequester only for kind 3.
     */
    public final Object focusRequester;
    /**
     * Both boolean flags are passed to every target, always in enabled-then-focusable order.
     */
    public final boolean enabled;
    public final boolean focusable;

    public ScreenComposeContent(final FocusRequester requester, final ZeroArgFunction onClick, final ZeroArgFunction content, final boolean enabled, final ZeroArgFunction action, final MutableIntState indexState, final MutableState stateHolder, final boolean focusable) {
        this.kind = (byte) 2;
        this.label = requester;
        this.onClick = onClick;
        this.content = content;
        this.enabled = enabled;
        this.action = action;
        this.focusRequester = indexState;
        this.stateHolder = stateHolder;
        this.focusable = focusable;
    }

    public ScreenComposeContent(final FocusRequester requester, final ZeroArgFunction onClick, final boolean enabled, final PersonDetails details, final Function2 function, final MutableIntState indexState, final boolean focusable, final ScrollState scrollState) {
        this.kind = (byte) 1;
        this.label = requester;
        this.onClick = onClick;
        this.enabled = enabled;
        this.focusRequester = details;
        this.stateHolder = function;
        this.content = indexState;
        this.focusable = focusable;
        this.action = scrollState;
    }

    public ScreenComposeContent(final boolean enabled, final String label, final Role stateHolder, final ZeroArgFunction onClick, final ZeroArgFunction content, final ZeroArgFunction action, final String focusRequester, final boolean focusable) {
        this.kind = (byte) 0;
        this.enabled = enabled;
        this.label = label;
        this.stateHolder = stateHolder;
        this.focusRequester = focusRequester;
        this.onClick = onClick;
        this.content = content;
        this.focusable = focusable;
        this.action = action;
    }

    public ScreenComposeContent(final ZeroArgFunction onClick, final MutableIntState indexState, final FocusRequester requester, final CatalogPackManifest manifest, final String label, final Function1 function, final boolean enabled, final boolean focusable) {
        this.kind = (byte) 3;
        this.enabled = enabled;
        this.focusRequester = requester;
        this.onClick = onClick;
        this.stateHolder = indexState;
        this.focusable = focusable;
        this.label = label;
        this.content = manifest;
        this.action = function;
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        // Kind 3 has no case of its own and takes the default branch.
        switch (this.kind) {
            case 2: {
                return QuickActionMenuKt.quickActionMenuContent((FocusRequester)this.label, this.onClick, (ZeroArgFunction)this.content, this.enabled, (ZeroArgFunction)this.action, (MutableIntState)this.focusRequester, (MutableState)this.stateHolder, this.focusable, (AnimatedVisibilityScope) o, (Composer) o2, (Integer) o3);
            }
            // Kind 0 receives a Modifier as its first argument, where the other kinds receive an
            // animation or box scope.
            case 0: {
                final Modifier modifier = (Modifier)o;
                final Composer composer = (Composer)o2;
                final int intValue = (Integer)o3;
                return ClickableKt.d(this.enabled, (String)this.label, (Role)this.stateHolder, (String)this.focusRequester, this.onClick, (ZeroArgFunction)this.content, this.focusable, (ZeroArgFunction)this.action, modifier, composer, intValue);
            }
            case 1: {
                return PersonModalKt.personModalContent((FocusRequester)this.label, this.onClick, this.enabled, (PersonDetails)this.focusRequester, (Function2)this.stateHolder, (MutableIntState)this.content, this.focusable, (ScrollState)this.action, (AnimatedVisibilityScope)o, (Composer)o2, (Integer) o3);
            }
            default: {
                // The first argument is cast to BoxScope, so a caller of kind 3 must pass one or
                // the cast fails.
                return SettingsScreenKt.settingsScreenContent(this.enabled, (FocusRequester)this.focusRequester, this.onClick, (MutableIntState)this.stateHolder, this.focusable, (String)this.label, (CatalogPackManifest)this.content, (Function1)this.action, (BoxScope)o, (Composer)o2, (Integer) o3);
            }
        }
    }
}
