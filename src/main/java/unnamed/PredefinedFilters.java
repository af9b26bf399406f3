/*
 * Holds five shared WrappedTransform constants, each wrapping one NoOpTransform value with mode
 * byte 1, all created once during class initialization.
 */
package unnamed;

public abstract class PredefinedFilters {
    public static final WrappedTransform FILTER_FOUR;
    public static final WrappedTransform FILTER_FIVE;

    public static final WrappedTransform FILTER_ONE;

    public static final WrappedTransform FILTER_THREE;

    public static final WrappedTransform FILTER_TWO;

    static {
        NoOpTransform fourth = NoOpTransform.FOUR;
        // reading the field forces FilterRegistry's class initialization
        int registryValue = FilterRegistry.VALUE;
        // All five wrappers use the same mode byte, so they differ only in the transform they
        // wrap.
        FILTER_FOUR = new WrappedTransform(fourth, (byte) 1);
        FILTER_FIVE = new WrappedTransform(NoOpTransform.FIVE, (byte) 1);
        FILTER_ONE = new WrappedTransform(NoOpTransform.ONE, (byte) 1);
        FILTER_THREE = new WrappedTransform(NoOpTransform.THREE, (byte) 1);
        FILTER_TWO = new WrappedTransform(NoOpTransform.TWO, (byte) 1);
    }
}
