/*
 * Retry policy that treats every error as unrecoverable, whatever throwable is passed.
 */
package unnamed;

public final class NonRetryableErrorPolicy extends RetryPolicyBase {
    public NonRetryableErrorPolicy(FailureCallback failureCallback) {
        super(failureCallback);
    }

    @Override
    public final boolean isRecoverable(Throwable error) {
        return false;
    }
}
