/*
 * Captures the arguments of a composable call so they can be replayed later: invoke takes a
 * Composer and an Integer and passes them, after the seven stored values, to one of two functions.
 * The constructor used decides the target and records it in caseIndex. Both constructors store the
 * same seven fields and differ only in parameter order, which is what lets Java tell the overloads
 * apart.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.screens.collections.CollectionSpotlightKt;
import com.zenvaria.tv.ui.screens.tv.live.LivePlayerControlsKt;

import kotlin.jvm.functions.Function2;

public final class ComposableDispatchLambda implements Function2 {
    /**
     * Fixed by the constructor: 0 routes to recomposeSpotlight, and any other value, which here
     * can only be 1, routes to recomposeControls.
     */
    public final byte caseIndex;
    public final String title;
    public final String description;
    public final boolean enabled;
    public final boolean leadingIcon;
    public final Modifier modifier;
    public final int changed;
    public final int changed1;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0:
                return CollectionSpotlightKt.recomposeSpotlight(this.title, this.description, this.enabled, this.leadingIcon, this.modifier, this.changed, this.changed1, (Composer)obj, (Integer)obj2);
            default:
                return LivePlayerControlsKt.recomposeControls(this.title, this.description, this.enabled, this.leadingIcon, this.modifier, this.changed, this.changed1, (Composer)obj, (Integer)obj2);
        }
    }

    public ComposableDispatchLambda(String title, String description, boolean enabled, boolean leadingIcon, Modifier modifier, int changed, int changed1) {
        super();
        this.caseIndex = 0;
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.leadingIcon = leadingIcon;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
    }

    /**
     * Starts with the boolean rather than the title so its signature differs from the other
     * constructor; it selects recomposeControls.
     */
    public ComposableDispatchLambda(boolean enabled, String title, String description, Modifier modifier, boolean leadingIcon, int changed, int changed1) {
        super();
        this.caseIndex = 1;
        this.enabled = enabled;
        this.title = title;
        this.description = description;
        this.modifier = modifier;
        this.leadingIcon = leadingIcon;
        this.changed = changed;
        this.changed1 = changed1;
    }
}
