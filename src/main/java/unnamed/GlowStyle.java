/*
 * Holds a glow color and an elevation as a value object. Equality, hashing and text form go
 * through the Compose Color and Dp helpers on the underlying long and float.
 */
package unnamed;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.unit.Dp;

public final class GlowStyle {
    public final long color;
    public final float elevation;
    /**
     * The default glow is transparent at 0 dp.
     */
    public static final GlowStyle DEFAULT = new GlowStyle(Color.Companion.getTransparent_0d7_KjU(), Dp.constructor_impl(0));

    public GlowStyle(long j, float f) {
        this.color = j;
        this.elevation = f;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            GlowStyle glowStyle = (GlowStyle) obj;
            if (!Color.equals_impl0(this.color, glowStyle.color)) {
                return false;
            }
            if (Dp.equals_impl0(this.elevation, glowStyle.elevation)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Computes 31 * colorHash + elevationHash, which agrees with equals because equals
        // compares both fields.
        return Dp.hashCode_impl(this.elevation) + (Color.hashCode_impl(this.color) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Yields text such as Glow(elevationColor=..., elevation=...), with the color written by
        // ColorFormatter.
        StringBuilder sb = new StringBuilder("Glow(elevationColor=");
        ColorFormatter.appendColor(this.color, ", elevation=", sb);
        sb.append((Object) Dp.toString_impl(this.elevation));
        sb.append(')');
        return sb.toString();
    }
}
