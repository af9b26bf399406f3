/*
 * Represents a finite field of a given size, built from a primitive polynomial. Its exponent and
 * logarithm tables turn multiplication into adding logs. The constructor fills both tables once,
 * multiply then reads them, and zeroPoly wraps the single coefficient 0 for polynomial code built
 * on this field.
 */
package unnamed;

public final class GaloisField {
    public final GaloisPolynomial zeroPoly;
    public final boolean generatorBase;
    public final short primitive;
    public final int[] logTable;

    @Override
    public final String toString() {
        // Prints the polynomial in hex, a comma, the size and ')'; for QR_CODE_FIELD that gives
        // 11d,256).
        return ComposeHelpers.appendIntAndChar(new StringBuilder("").append(Integer.toHexString(this.primitive)).append(','), this.size, ')');
    }

    public final short size;
    public final int[] expTable;

    public static final GaloisField QR_CODE_FIELD;

    public GaloisField(int i, int i2, int i3) {
        this.primitive = (short) i;
        this.size = (short) i2;
        this.generatorBase = i3 != 0;
        this.expTable = new int[i2];
        this.logTable = new int[i2];
        // Build the exponent table by repeated doubling reduced by the primitive polynomial, then invert it.
        int i5 = 1;
        for (int index = 0; index < i2; index++) {
            this.expTable[index] = i5;
            i5 <<= 1;
            // For 285 and size 256 the values run 1, 2, ... 128. Doubling 128 gives 256, which
            // reduces to (256 ^ 285) & 255 = 29.
            if (i5 >= i2) {
                i5 = (i5 ^ i) & (i2 - 1);
            }
        }
        for (int i6 = 0; i6 < i2 - 1; i6++) {
            this.logTable[this.expTable[i6]] = i6;
        }
        this.zeroPoly = new GaloisPolynomial(this, new int[]{0});
    }

    public final int multiply(int i, int i2) {
        // Adds the two logs modulo size-1 and looks up the sum. In the 256 field, 2 times 128 has
        // logs 1 and 7, which gives expTable[8] = 29.
        return (i == 0 || i2 == 0) ? 0 : this.expTable[(this.logTable[i] + this.logTable[i2]) % (this.size - 1)];
    }

    static {
        new GaloisField(4201, 4096, 1);
        new GaloisField(1033, 1024, 1);
        new GaloisField(67, 64, 1);
        new GaloisField(19, 16, 1);
        QR_CODE_FIELD = new GaloisField(285, 256, 0);
        new GaloisField(301, 256, 1);
    }
}
