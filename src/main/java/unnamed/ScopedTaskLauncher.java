/*
 * Launches a coroutine in the given scope that feeds a newly created state object from the flow,
 * and returns that state together with the launched job as a LaunchedTask.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public abstract class ScopedTaskLauncher {
    public static final LaunchedTask launchAndWrap(
        Flow2 flow,
        CoroutineScope coroutineScope,
        CoroutineStartOption coroutineStartOption,
        Object type
    ) {
        DispatcherHolder.Companion.getClass();
        ContextHolder contextHolder = ContextHolder.instance;
        FlowSourcePair source = null;
        // A ContextualFlow with a non-null upstream is unwrapped, and its upstream runs in the
        // flow's context; any other flow, or a null upstream, runs as is with
        // EmptyCoroutineContext.
        if (flow instanceof ContextualFlow) {
            ContextualFlow contextualFlow = (ContextualFlow) flow;
            Flow2 upstream = contextualFlow.getFlow();
            if (upstream != null) {
                source = new FlowSourcePair(upstream, contextualFlow.context, (byte) 19);
            }
        }
        if (source == null) {
            source = new FlowSourcePair(flow, EmptyCoroutineContext.INSTANCE, (byte) 19);
        }
        ValueFlowState state = ValueFlows.createState(type);
        // Only an option equal to StartModes.DEFAULT_MODE uses CoroutineStart.DEFAULT; every other
        // option launches UNDISPATCHED, which runs the lambda on the calling thread until its
        // first suspension.
        return new LaunchedTask(state, CoroutineBuilders.launch(coroutineScope, ((CoroutineContext) source.context), coroutineStartOption.equals(StartModes.DEFAULT_MODE) ? CoroutineStart.DEFAULT : CoroutineStart.UNDISPATCHED, new SuspendingFetchLambda(coroutineStartOption, ((Flow2) source.flow), state, type, null, ((byte) 0))));
    }

    /**
     * Wraps an existing state flow with a null job, so no coroutine is started.
     */
    public static final LaunchedTask createCompletedResult(MutableValueFlow stateFlow) {
        return new LaunchedTask(stateFlow, null);
    }
}
