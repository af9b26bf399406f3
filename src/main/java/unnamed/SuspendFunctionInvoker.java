/*
 * Runs a service call from a suspend function. callSuspend adapts the pending call, then awaits it
 * on the continuation taken from the argument array. isSuspendable picks a nullable or a non-null
 * await. An empty argument array throws ArrayIndexOutOfBoundsException before the call is awaited.
 */
package unnamed;

public final class SuspendFunctionInvoker extends ServiceMethodBase
{
    public final boolean isSuspendable;
    public final ServiceCallAdapter adapter;

    @Override
    public final Object callSuspend(final PendingCall pendingCall, final Object[] array) {
        final AdaptedCall adaptedCall = (AdaptedCall) this.adapter.adapt(pendingCall);
        // The continuation is always passed as the last argument.
        final Continuation continuation = (Continuation)array[array.length - 1];
        try {
            Object o;
            if (this.isSuspendable) {
                o = CallSuspendSupport.awaitNullable(adaptedCall, continuation);
            }
            else {
                o = CallSuspendSupport.await(adaptedCall, continuation);
            }
            return o;
        }
        catch (final ThreadDeath | LinkageError | VirtualMachineError threadDeath) {
            // Fatal JVM errors are rethrown. Any other throwable is delivered to the continuation
            // and COROUTINE_SUSPENDED is returned, so the caller sees a suspension and gets the
            // failure when it resumes.
            throw threadDeath;
        }
        catch (final Throwable t) {
            CallSuspendSupport.resumeWithFailure(t, continuation);
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
    }

    public SuspendFunctionInvoker(final RequestSpec requestSpec, final HttpCall.Factory callFactory, final ResponseConverter responseConverter, final ServiceCallAdapter adapter, final boolean isSuspendable) {
        super(requestSpec, callFactory, responseConverter);
        this.adapter = adapter;
        this.isSuspendable = isSuspendable;
    }
}
