/*
 * Adapts three Compose functions to a Function2 that receives a Composer and a changed-flags
 * Integer. The constructor used sets kind, and the three constructors differ only in the order of
 * their parameters. invoke passes text, value, enabled, modifier, composer, changedBits and
 * changed, in that order, to the function chosen by kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.screens.player.mobile.MobileEdgeSwipeIndicatorsKt;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerOverlaysKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuideStyleKt;

import kotlin.jvm.functions.Function2;

public final class ComposeLambdaWrapper implements Function2 {
    public final byte kind;
    public final String text;
    public final Modifier modifier;
    public final boolean enabled;
    public final int value;
    public final int changedBits;

    /**
     * A String followed by a Modifier selects kind 1, which is
     * SportsGuideStyleKt.SportsLivePillScope.
     */
    public ComposeLambdaWrapper(String text, Modifier modifier, boolean enabled, int value, int changedBits) {
        this.kind = 1;
        this.text = text;
        this.modifier = modifier;
        this.enabled = enabled;
        this.value = value;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Unboxing obj2 requires the caller to pass a non-null Integer.
        int changed = (Integer) obj2;
        switch (this.kind) {
            case 0:
                return MobileEdgeSwipeIndicatorsKt.showAspectIndicator(this.text, this.value, this.enabled, this.modifier, composer, this.changedBits, changed);
            case 1:
                return SportsGuideStyleKt.SportsLivePillScope(this.text, this.value, this.enabled, this.modifier, composer, this.changedBits, changed);
            default:
                return TvPlayerOverlaysKt.overlayBadgeContent(this.text, this.value, this.enabled, this.modifier, composer, this.changedBits, changed);
        }
    }

    /**
     * A leading boolean selects kind 2, which is TvPlayerOverlaysKt.overlayBadgeContent. Any kind
     * above 1 also reaches that function.
     */
    public ComposeLambdaWrapper(boolean enabled, String text, Modifier modifier, int value, int changedBits) {
        this.kind = 2;
        this.enabled = enabled;
        this.text = text;
        this.modifier = modifier;
        this.value = value;
        this.changedBits = changedBits;
    }

    /**
     * A String followed by a boolean selects kind 0, which is
     * MobileEdgeSwipeIndicatorsKt.showAspectIndicator.
     */
    public ComposeLambdaWrapper(String text, boolean enabled, Modifier modifier, int value, int changedBits) {
        this.kind = 0;
        this.text = text;
        this.enabled = enabled;
        this.modifier = modifier;
        this.value = value;
        this.changedBits = changedBits;
    }
}
