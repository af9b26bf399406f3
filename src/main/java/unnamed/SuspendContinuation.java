/*
 * Continuation frame for a suspending operation. When resumed, invokeSuspend stores the resumed
 * value in result, sets the flag bit, and calls the owner's execute again with this frame so it
 * can continue from there.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationImpl {
    public int flags;
    public Object result;
    public final SuspendingOperation owner;

    public SuspendContinuation(SuspendingOperation operation, ContinuationImpl contination) {
        super(contination);
        this.owner = operation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks a resumed call
        this.flags |= Integer.MIN_VALUE;
        return owner.execute(this);
    }
}
