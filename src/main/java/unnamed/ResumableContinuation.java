/*
 * Continuation that stores the value it is resumed with, flags its label, and hands itself back to
 * its owner's execute.
 */
package unnamed;

public final class ResumableContinuation extends ContinuationImpl {
    public final ViewModelScope owner;
    public ViewModelScope delegate;
    public Object result;
    public int label;

    public ResumableContinuation(ViewModelScope owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit and keeps the lower bits, so a label of 2 becomes Integer.MIN_VALUE +
        // 2.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
