/*
 * Stores the arguments of one of two composable calls so they can be run later as a Function2 that
 * takes a Composer and an int. Kind 0 comes from the first constructor and forwards button-style
 * surface arguments to SurfaceKt.Surface_05tvjtU. Kind 1 comes from the second constructor and
 * forwards navigation-rail arguments to WideNavigationRailKt.e. Both constructors reuse the same
 * loosely typed fields, so each field's meaning depends on kind, and invoke casts it back to the
 * type that kind stored. The two branches also handle the changed flags and the second call
 * argument differently.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.ModalWideNavigationRailProperties;
import androidx.compose.material3.WideNavigationRailColors;
import androidx.compose.material3.WideNavigationRailKt;
import androidx.compose.material3.WideNavigationRailState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.tv.material3.SurfaceKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeSurfaceLambda implements Function2 {
    public final byte kind;
    public final Modifier modifier;
    public final boolean expanded;
    /**
     * Holds a ButtonFocusStyle for kind 0 and an Arrangement.Vertical for kind 1.
     */
    public final Object focusStyle;
    /**
     * Holds a MutableInteractionSource for kind 0 and ModalWideNavigationRailProperties for kind
     * 1.
     */
    public final Object interactionSource;
    /**
     * Holds the click ClickAction for kind 0 and a WideNavigationRailState for kind 1.
     */
    public final Object content;
    /**
     * Holds the long-click ClickAction for kind 0 and the first Shape for kind 1.
     */
    public final Object footer;
    /**
     * Holds ButtonColors for kind 0 and the second Shape for kind 1.
     */
    public final Object colors;
    /**
     * Holds a ButtonShape for kind 0 and WideNavigationRailColors for kind 1.
     */
    public final Object shape;
    /**
     * Holds a ButtonBorder for kind 0 and a Function2 for kind 1.
     */
    public final Object border;
    public final float tonalElevation;
    /**
     * Holds a ButtonGradient for kind 0 and WindowInsets for kind 1.
     */
    public final Object gradient;
    /**
     * Holds a Function3 content for kind 0 and a Function2 for kind 1.
     */
    public final FunctionType function;
    public final int changed;
    public final int changed1;
    public final int defaultsFlags;

    public ComposeSurfaceLambda(ClickAction onClick, Modifier modifier, ClickAction onLongClick, boolean expanded, float tonalElevation, ButtonColors buttonColors, ButtonShape buttonShape, ButtonBorder buttonBorder, ButtonGradient buttonGradient, ButtonFocusStyle buttonFocusStyle, MutableInteractionSource interactionSource, Function3 function3, int changed, int changed1, int defaultsFlags) {
        this.kind = (byte) 0;
        this.content = onClick;
        this.modifier = modifier;
        this.footer = onLongClick;
        this.expanded = expanded;
        this.tonalElevation = tonalElevation;
        this.colors = buttonColors;
        this.shape = buttonShape;
        this.border = buttonBorder;
        this.gradient = buttonGradient;
        this.focusStyle = buttonFocusStyle;
        this.interactionSource = interactionSource;
        this.function = function3;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaultsFlags = defaultsFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // The unboxed second argument is discarded here. The stored changed values go
                // through updateChangedFlags, with bit 1 forced on in the first, while
                // defaultsFlags is passed as is.
                SurfaceKt.Surface_05tvjtU((ClickAction) this.content, this.modifier, (ClickAction) this.footer, this.expanded, this.tonalElevation, (ButtonColors) this.colors, (ButtonShape) this.shape, (ButtonBorder) this.border, (ButtonGradient) this.gradient, (ButtonFocusStyle) this.focusStyle, (MutableInteractionSource) this.interactionSource, (Function3) this.function, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1), this.defaultsFlags);
                // The surface call's result is not used; the shared unit value is returned
                // instead.
                return UnitValue.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                // Unlike kind 0, this branch passes the stored flags unmodified and forwards the
                // unboxed second argument as the last parameter. It returns whatever
                // WideNavigationRailKt.e returns.
                int changed2 = (Integer) obj2;
                return WideNavigationRailKt.e(this.modifier, (WideNavigationRailState) this.content, this.expanded, (Shape) this.footer, (Shape) this.colors, (WideNavigationRailColors) this.shape, (Function2) this.border, this.tonalElevation, (WindowInsets) this.gradient, (Arrangement.Vertical) this.focusStyle, (ModalWideNavigationRailProperties) this.interactionSource, (Function2) this.function, this.changed, this.changed1, this.defaultsFlags, composer2, changed2);
        }
    }

    public ComposeSurfaceLambda(Modifier modifier, WideNavigationRailState wideNavigationRailState, boolean expanded, Shape shape, Shape shape2, WideNavigationRailColors wideNavigationRailColors, Function2 function2, float elevation, WindowInsets windowInsets, Arrangement.Vertical vertical, ModalWideNavigationRailProperties modalWideNavigationRailProperties, Function2 function22, int changed, int changed1, int defaultsFlags) {
        this.kind = (byte) 1;
        this.modifier = modifier;
        this.content = wideNavigationRailState;
        this.expanded = expanded;
        this.footer = shape;
        this.colors = shape2;
        this.shape = wideNavigationRailColors;
        this.border = function2;
        this.tonalElevation = elevation;
        this.gradient = windowInsets;
        this.focusStyle = vertical;
        this.interactionSource = modalWideNavigationRailProperties;
        this.function = function22;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaultsFlags = defaultsFlags;
    }
}
