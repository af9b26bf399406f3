/*
 * Value pair of container and content colors held as packed longs, with equality, hashing and text
 * built from Compose Color helpers.
 */
package unnamed;

import androidx.compose.ui.graphics.Color;

public final class SurfaceColors {
    private final long containerColor;
    private final long contentColor;

    public SurfaceColors(long containerColor, long contentColor) {
        this.containerColor = containerColor;
        this.contentColor = contentColor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Colors are compared through Color.equals_impl0 and not by raw long equality.
        if (obj == null || SurfaceColors.class != obj.getClass() || !Color.equals_impl0(this.containerColor, ((SurfaceColors) obj).containerColor) || !Color.equals_impl0(this.contentColor, ((SurfaceColors) obj).contentColor)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two color hashes with the usual multiplier of 31, so equal color pairs
        // always give equal hashes.
        return (Color.hashCode_impl(this.containerColor) * 31) + Color.hashCode_impl(this.contentColor);
    }

    @Override
    public final String toString() {
        StringBuilder p = new StringBuilder("SurfaceColors(containerColor=");
        ColorFormatter.appendColor(this.containerColor, ", contentColor=", p);
        // Appends the content color text and the closing parenthesis.
        return p.append((Object) Color.toString_impl(this.contentColor)).append(')').toString();
    }
}
