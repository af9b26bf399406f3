/*
 * Wraps platform WindowInsets with display-cutout support: it exposes the cutout, returns a copy
 * with the cutout consumed, and compares instances by their platform, stable and consumed insets.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import j$.util.Objects;

public class DisplayCutoutInsets extends WindowInsetsBase {
    public DisplayCutoutInsets(InsetsCompat owner, WindowInsets insets) {
        super(owner, insets);
    }

    public DisplayCutoutInsets(InsetsCompat owner, DisplayCutoutInsets inner) {
        super(owner, inner);
    }

    @Override
    public InsetsCompat consumeDisplayCutout() {
        // Passes null as the owner and wraps only the platform result.
        return InsetsCompat.wrap(null, platformInsets.consumeDisplayCutout());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DisplayCutoutInsets)) return false;
        InsetsHolder other = (DisplayCutoutInsets) o;
        return Objects.equals(platformInsets, other.platformInsets) && Objects.equals(
                stableInsets, other.stableInsets) && InsetsHolder.sameInsets(consumedInsets,
                other.consumedInsets);
    }

    @Override
    public CutoutCompat getDisplayCutout() {
        DisplayCutout cutout = platformInsets.getDisplayCutout();
        // When the platform reports no cutout, this returns null rather than an empty wrapper.
        if (cutout == null) {
            return null;
        }
        return new CutoutCompat(cutout);
    }

    @Override
    public int hashCode() {
        // Uses only platformInsets, which equal objects share, so hashCode stays consistent with
        // equals.
        return platformInsets.hashCode();
    }
}
