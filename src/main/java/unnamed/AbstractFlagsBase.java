/*
 * Abstract base that hands null and zero to its parent; INITIAL_VALUE is zero.
 */
package unnamed;

public abstract class AbstractFlagsBase extends AbstractBase implements BaseMarker {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    protected AbstractFlagsBase() {
        super(null, 0);
    }
}
