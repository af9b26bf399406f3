/*
 * Abstract ListenableFuture2 subtype that adds only a zero-valued DEFAULT_FLAGS constant.
 */
package unnamed;

public abstract class BaseFlags extends ListenableFuture2 {
    public static final int DEFAULT_FLAGS = 0;
}
