/*
 * Serves two roles. Static accessors return the platform's named color spaces and cast objects to
 * ColorSpace or ColorSpace.Rgb. The instance is a DoubleFunction whose kind picks one of four
 * scalar functions from ColorSpaces to apply to a double. The static methods share no state with
 * the instance.
 */
package unnamed;

import android.graphics.ColorSpace;

import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;

public final class ColorSpaceTransform implements DoubleFunction {
    /**
     * Chooses the function in invoke. Only 26, 27 and 28 have their own branch, and every other
     * value falls to the default.
     */
    public final byte kind;

    public ColorSpaceTransform(byte b) {
        this.kind = b;
    }

    public static ColorSpace.Named aces() { return ColorSpace.Named.ACES; }

    public static ColorSpace.Named acesCg() { return ColorSpace.Named.ACESCG; }

    public static ColorSpace.Named adobeRgb() { return ColorSpace.Named.ADOBE_RGB; }

    /**
     * The cast is unchecked, so a non-Rgb object throws ClassCastException.
     */
    public static ColorSpace.Rgb asRgb(Object o) { return (ColorSpace.Rgb) o; }

    public static ColorSpace asColorSpace(Object o) { return (ColorSpace) o; }

    public static ColorSpace.Named bt2020() { return ColorSpace.Named.BT2020; }

    public static ColorSpace.Named bt2020Hlg() { return ColorSpace.Named.BT2020_HLG; }

    public static ColorSpace.Named bt2020Pq() { return ColorSpace.Named.BT2020_PQ; }

    public static ColorSpace.Named bt709() { return ColorSpace.Named.BT709; }

    public static ColorSpace.Named cieLab() { return ColorSpace.Named.CIE_LAB; }

    public static ColorSpace.Named cieXyz() { return ColorSpace.Named.CIE_XYZ; }

    public static ColorSpace.Named dciP3() { return ColorSpace.Named.DCI_P3; }

    public static ColorSpace.Named linearExtendedSrgb() { return ColorSpace.Named.LINEAR_EXTENDED_SRGB; }

    public static ColorSpace.Named linearSrgb() { return ColorSpace.Named.LINEAR_SRGB; }

    public static ColorSpace.Named ntsc1953() { return ColorSpace.Named.NTSC_1953; }

    public static ColorSpace.Named proPhotoRgb() { return ColorSpace.Named.PRO_PHOTO_RGB; }

    public static ColorSpace.Named smpteC() { return ColorSpace.Named.SMPTE_C; }

    public static ColorSpace.Named srgb() { return ColorSpace.Named.SRGB; }

    @Override
    public final double invoke(double d) {
        // Example: kind 27 returns ColorSpaces.e(d), while kind 0 or any value outside 26 to 28
        // returns ColorSpaces.c(d).
        switch (this.kind) {
            case 26:
                return ColorSpaces.a(d);
            case 27:
                return ColorSpaces.e(d);
            case 28:
                return ColorSpaces.f(d);
            default:
                return ColorSpaces.c(d);
        }
    }
}
