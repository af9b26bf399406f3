/*
 * Packs the arguments of one of two composable calls into a single Function2, so that the call can
 * be made later with a Composer and an int. The first constructor sets kind 0 and stores carousel
 * arguments. The second sets kind 1 and stores control-button arguments in the same fields. invoke
 * casts the shared fields back to the types its kind expects and forwards them together with the
 * two call arguments.
 */
package unnamed;

import androidx.compose.foundation.gestures.TargetedFlingBehavior;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.material3.carousel.CarouselKt;
import androidx.compose.material3.carousel.CarouselState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.zenvaria.tv.ui.screens.tv.live.LivePlayerControlsKt;

import kotlin.jvm.functions.Function2;

public final class CarouselComposeLambda implements Function2 {
    public final byte kind;

    /**
     * Holds a CarouselState for kind 0 and an ImageVector for kind 1; invoke casts it to match.
     */
    public final Object state;

    /**
     * For kind 1 this carries the size argument, and itemSpacing carries the spacing argument.
     */
    public final float itemWidth;

    public final Modifier modifier;

    public final float itemSpacing;

    /**
     * Holds a TargetedFlingBehavior for kind 0 and a String for kind 1.
     */
    public final Object behavior;

    public final boolean enabled;

    /**
     * Holds PaddingValues for kind 0 and a FocusRequester for kind 1.
     */
    public final Object padding;

    /**
     * Holds a CarouselItemContent for kind 0 and a ClickAction for kind 1, both stored as
     * FunctionType.
     */
    public final FunctionType content;

    public final int changed;

    public final int defaults;

    public CarouselComposeLambda(CarouselState carouselState, float itemWidth, Modifier modifier, float itemSpacing, TargetedFlingBehavior targetedFlingBehavior, boolean enabled, PaddingValues paddingValues, CarouselItemContent itemContent, int changed, int defaults) {
        this.kind = (byte) 0;
        this.state = carouselState;
        this.itemWidth = itemWidth;
        this.modifier = modifier;
        this.itemSpacing = itemSpacing;
        this.behavior = targetedFlingBehavior;
        this.enabled = enabled;
        this.padding = paddingValues;
        this.content = itemContent;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return CarouselKt.a((CarouselState) this.state, this.itemWidth, this.modifier, this.itemSpacing, (TargetedFlingBehavior) this.behavior, this.enabled, (PaddingValues) this.padding, (CarouselItemContent) this.content, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
            default:
                // behavior supplies the String argument and padding supplies the FocusRequester,
                // which mirrors the assignments in the second constructor.
                return LivePlayerControlsKt.renderControlButton((ImageVector) this.state, (String) this.behavior, this.modifier, this.enabled, this.itemWidth, this.itemSpacing, (FocusRequester) this.padding, (ClickAction) this.content, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
        }
    }

    /**
     * Each constructor fixes kind and every field is final, so a field's runtime type always
     * matches the cast invoke applies to it.
     */
    public CarouselComposeLambda(ImageVector imageVector, String str, Modifier modifier, boolean enabled, float size, float spacing, FocusRequester focusRequester, ClickAction onClick, int changed, int defaults) {
        this.kind = (byte) 1;
        this.state = imageVector;
        this.behavior = str;
        this.modifier = modifier;
        this.enabled = enabled;
        this.itemWidth = size;
        this.itemSpacing = spacing;
        this.padding = focusRequester;
        this.content = onClick;
        this.changed = changed;
        this.defaults = defaults;
    }
}
