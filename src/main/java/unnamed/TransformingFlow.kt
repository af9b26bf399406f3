/*
 * Implements a Flow whose collect behaviour is chosen by a mode byte. Mode 0 runs the transform
 * against a context-checked collector first and then forwards upstream values unchanged, so the
 * transform's emissions come first. Mode 1 routes upstream values through a BranchCollector that
 * shares a fresh boolean flag per collection. Mode 2 collects through a wrapper and treats an
 * abort raised by that wrapper as normal completion. Any other mode collects through a wrapper
 * built from the collector and the transform.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.SafeCollector

class TransformingFlow(
    private val upstream: Flow<Any?>,
    private val transform: suspend (FlowCollector<Any?>) -> Unit,
    private val mode: Byte
) : Flow<Any?> {

    /**
     * This constructor takes the transform first and always selects mode 0.
     */
    constructor(transform: suspend (FlowCollector<Any?>) -> Unit, upstream: Flow<Any?>) : this(
        upstream,
        transform,
        0
    )

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            0.toByte() -> {
                val safeCollector = SafeCollector(
                    collector = collector,
                    collectContext = coroutineContext
                )
                try {
                    transform(safeCollector)
                } finally {
                    // Releasing in `finally` frees the safe collector's intercepted state even if
                    // the transform throws. In that case the upstream is then never collected.
                    safeCollector.releaseIntercepted()
                }
                // Upstream values go to the raw collector, not the safe one, and only after the
                // transform has completed.
                upstream.collect(collector)
            }

            1.toByte() -> {
                val done = BooleanRef()
                upstream.collect(
                    BranchCollector(done, collector, transform, 1)
                )
            }

            2.toByte() -> {
                val wrapper = CollectorWrapper(transform, collector)
                try {
                    upstream.collect(wrapper)
                } catch (e: AbortFlowException) {
                    // Only swallow the abort raised by this collector
                    if (e.owner !== wrapper) throw e
                    // After swallowing its own abort, this still throws if the coroutine was
                    // cancelled, so the collection returns normally only while the coroutine is
                    // active.
                    coroutineContext.ensureActive()
                }
            }

            else -> {
                upstream.collect(CollectorWrapper(collector, transform))
            }
        }
    }
}
