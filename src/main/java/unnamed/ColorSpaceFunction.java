/*
 * Adapts one of two static Rgb helpers to the DoubleFunction interface, bound to the Rgb instance
 * given at construction.
 */
package unnamed;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;

public final class ColorSpaceFunction implements DoubleFunction {
    public final byte mode;
    public final Rgb rgb;

    public ColorSpaceFunction(Rgb specification, byte mode) {
        this.mode = mode;
        this.rgb = specification;
    }

    @Override
    public final double invoke(double d) {
        // Mode 0 selects the first helper, and every other mode value selects the second.
        switch (mode) {
            case 0:
                return Rgb.a(rgb, d);
            default:
                return Rgb.d(rgb, d);
        }
    }
}
