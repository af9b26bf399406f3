/*
 * Re-exports seven palette colors as long constants named by index 0 to 6, each read directly from
 * the matching palette entry.
 */
package unnamed;

public abstract class ColorTokens {
    public static final long colorToken0 = ColorPalette.primary;

    public static final long colorToken1 = ColorPalette.secondary;

    public static final long colorToken2 = ColorPalette.tertiary;

    public static final long colorToken3 = ColorPalette.neutral;

    public static final long colorToken4 = ColorPalette.error;

    public static final long colorToken5 = ColorPalette.surface;

    public static final long colorToken6 = ColorPalette.outline;
}
