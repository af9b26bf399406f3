/*
 * Holds a suspended collection's saved collector, flow, result and step label; invokeSuspend
 * stores the resumed result, sets the sign bit of label and calls flow.collect again with this
 * object.
 */
package unnamed;

public final class CollectContinuation extends ContinuationBase {
    public CollectorHandle savedCollector;
    public Object result;
    public int label;
    public SourceFlow savedFlow;
    public final SourceFlow flow;

    public CollectContinuation(SourceFlow flow, CompletionContinuation completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return flow.collect(null, this);
    }
}
