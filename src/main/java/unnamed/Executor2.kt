/*
 * Declares a single-method executor taking optional params, continuation, callback and scope,
 * returning an untyped result.
 */
package unnamed

fun interface Executor2 {
    fun execute(params: Map<*, *>?, continuation: TaskContinuation?, callback: ExecutionCallback<*>?, executionScope: ExecutionScope?): Any?
}
