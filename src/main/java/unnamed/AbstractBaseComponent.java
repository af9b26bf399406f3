/*
 * Abstract ComponentContract base that builds BaseComponent with null; DEFAULT_VALUE is 0.
 */
package unnamed;

public abstract class AbstractBaseComponent extends BaseComponent implements ComponentContract {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    protected AbstractBaseComponent() {
        super(null);
    }
}
