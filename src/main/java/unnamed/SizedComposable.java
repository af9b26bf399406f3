/*
 * A two-argument composable callback that re-invokes one of four sized UI pieces with captured
 * arguments: a watched badge, a premium glow, a skeleton box or a skeleton line, chosen by the
 * kind byte. invoke passes the stored size, modifier and two ints, together with the Composer and
 * Integer it receives. Two constructors take the same values in different parameter orders and
 * build identical instances.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.components.MediaCardKt;
import com.zenvaria.tv.ui.components.PremiumEffectsKt;
import com.zenvaria.tv.ui.components.SkeletonLoaderKt;

import kotlin.jvm.functions.Function2;

public final class SizedComposable implements Function2 {
    /**
     * Values above 2 select the skeleton line in the default branch.
     */
    public final byte kind;
    public final float size;
    public final Modifier modifier;
    /**
     * Both ints are passed through unchanged in this order, primary first and secondary second.
     */
    public final int primary;
    public final int secondary;

    public SizedComposable(float f, Modifier modifier, int i, int i2, byte b) {
        this.kind = b;
        this.size = f;
        this.modifier = modifier;
        this.primary = i;
        this.secondary = i2;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.kind) {
            case 0:
                return MediaCardKt.restartWatchedBadge(this.size, this.modifier, this.primary, this.secondary, (Composer) p0, (Integer) p1);
            case 1:
                return PremiumEffectsKt.restartPremiumGlow(this.size, this.modifier, this.primary, this.secondary, (Composer) p0, (Integer) p1);
            case 2:
                return SkeletonLoaderKt.restartSkeletonBox(this.size, this.modifier, this.primary, this.secondary, (Composer) p0, (Integer) p1);
            default:
                return SkeletonLoaderKt.restartSkeletonLine(this.size, this.modifier, this.primary, this.secondary, (Composer) p0, (Integer) p1);
        }
    }

    /**
     * Takes the modifier before the size and otherwise fills exactly the same fields as the first
     * constructor.
     */
    public SizedComposable(Modifier modifier, float f, int i, int i2, byte b) {
        this.kind = b;
        this.modifier = modifier;
        this.size = f;
        this.primary = i;
        this.secondary = i2;
    }
}
