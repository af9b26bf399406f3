/*
 * Builds buffered or context-shifted flows. buffer and flowOn first check their argument. A
 * receiver that is already a ChannelFlowSource is then fused through Bits.fuse; any other receiver
 * is wrapped in a new ChannelFlowOperator. Both paths pass a context, a capacity, an overflow mode
 * and a final int argument.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class FlowOperators {
    public static Flow2 buffer(Flow2 receiver, int strategy) {
        int capacity;
        int constantCapacity;
        // Among negative sizes only -2 and -1 pass, and the message names them BUFFERED and
        // CONFLATED; for example, -3 goes to ErrorReporter.illegalArgument with the value in the
        // message.
        if (strategy < 0 && strategy != -2 && strategy != -1) {
            ErrorReporter.illegalArgument(CountFormatter.concat(strategy, "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was "));
            return null;
        }
        // CONFLATED (-1) turns into a zero-size buffer with its own overflow mode
        if (strategy == -1) {
            constantCapacity = 0;
            capacity = 2;
        } else {
            capacity = 1;
            constantCapacity = strategy;
        }
        // An existing channel flow source is fused with the new capacity settings, with a null
        // context, rather than being wrapped in another operator.
        if (receiver instanceof ChannelFlowSource) {
            return Bits.fuse((ChannelFlowSource) receiver, null, constantCapacity, capacity, 1);
        }
        return new ChannelFlowOperator(receiver, null, constantCapacity, capacity, 2);
    }

    public static final Flow2 flowOn(Flow2 receiver, CoroutineContext context) {
        // A context that holds a job is refused. An empty context returns the receiver unchanged,
        // so flowOn with EmptyCoroutineContext adds no operator.
        if (context.get(JobKey.KEY) != null) {
            Preconditions4.failWith(context, "Flow context cannot contain job in it. Had ");
            return null;
        }
        if (context.equals(EmptyCoroutineContext.INSTANCE)) {
            return receiver;
        }
        if (receiver instanceof ChannelFlowSource) {
            return Bits.fuse((ChannelFlowSource) receiver, context, 0, 0, 6);
        }
        return new ChannelFlowOperator(receiver, context, 0, 0, 12);
    }
}
