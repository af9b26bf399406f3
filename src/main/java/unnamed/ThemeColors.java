/*
 * Holds named long color tokens, each copied from ColorPalette when the class initializes, with
 * tokenN and tokenY aliasing tokens declared earlier.
 */
package unnamed;

public abstract class ThemeColors {
    public static final long tokenA = ColorPalette.tokenASource;
    public static final long tokenB = ColorPalette.tokenBSource;
    public static final long tokenC = ColorPalette.tokenCSource;
    public static final long tokenD = ColorPalette.tokenDSource;
    public static final long tokenE = ColorPalette.tokenESource;
    public static final long tokenF = ColorPalette.tokenFSource;
    public static final long tokenG = ColorPalette.tokenGSource;
    public static final long tokenH = ColorPalette.tokenHSource;
    public static final long tokenI = ColorPalette.tokenISource;
    public static final long tokenJ = ColorPalette.tokenJSource;
    public static final long tokenK = ColorPalette.tokenKSource;
    public static final long tokenL = ColorPalette.tokenLSource;
    public static final long tokenM = ColorPalette.tokenMSource;
    /**
     * Aliases tokenG rather than reading a palette field. Static fields initialize top to bottom,
     * so keep this line below tokenG.
     */
    public static final long tokenN = ThemeColors.tokenG;
    public static final long tokenO = ColorPalette.tokenOSource;
    public static final long tokenP = ColorPalette.tokenPSource;
    public static final long tokenQ = ColorPalette.tokenQSource;
    public static final long tokenR = ColorPalette.tokenRSource;
    public static final long tokenS = ColorPalette.tokenSSource;
    public static final long tokenT = ColorPalette.tokenTSource;
    public static final long tokenU = ColorPalette.tokenUSource;
    public static final long tokenV = ColorPalette.tokenVSource;
    public static final long tokenW = ColorPalette.tokenWSource;
    public static final long tokenX = ColorPalette.tokenXSource;
    /**
     * The same alias pattern for tokenA: a change to tokenA's source also changes tokenY.
     */
    public static final long tokenY = ThemeColors.tokenA;
    public static final long tokenZ = ColorPalette.tokenZSource;
    public static final long tokenAa = ColorPalette.tokenAaSource;
    public static final long tokenBb = ColorPalette.tokenBbSource;
}
