package unnamed;

import java.math.BigInteger;

public abstract class MathConstants {

    /**
     * Always 0.
     */
    public static final int ZERO;

    static {
        ZERO = 0;
        // The parsed value is not kept.
        new BigInteger("16a09e667f3bcc908b2fb1366ea957d3e3adec17512775099da2f590b0667322a", 16);
    }
}
