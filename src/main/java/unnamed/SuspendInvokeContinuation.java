/*
 * Continuation for a suspending call on its owner. When resumed, it stores the result, flags its
 * label and re-enters the owner's method, passing itself so that method can continue where it
 * stopped.
 */
package unnamed;

public final class SuspendInvokeContinuation extends ContinuationImpl {
    public Object result;
    public final CJKResourceExtractExceptionEvent owner;
    public int suspendLabel;

    public SuspendInvokeContinuation(CJKResourceExtractExceptionEvent owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override // unnamed.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit of the label is set before re-entry. This is the flag Kotlin coroutine
        // state machines check to tell a resumed call from a new one.
        this.suspendLabel |= Integer.MIN_VALUE;
        return this.owner.d(null, this);
    }
}
