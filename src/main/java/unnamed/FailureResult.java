/*
 * A result that carries the Throwable behind a failure, built with Integer.MAX_VALUE.
 */
package unnamed;

public final class FailureResult extends ResultBase {
    public final Throwable cause;

    public FailureResult(Throwable cause) {
        super(Integer.MAX_VALUE);
        this.cause = cause;
    }
}
