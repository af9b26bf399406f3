/*
 * A flow that turns each emitted string, possibly null, into a connection list through the
 * repository's parseConnections, forwarding each result downstream in order.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeServerRepositorySpecialInlinedMapClosure(
    private val source: Flow<String?>,
    private val repository: HomeServerRepository
) : Flow<List<HomeServerConnection>> {
    override suspend fun collect(collector: FlowCollector<List<HomeServerConnection>>) {
        source.collect { collector.emit(repository.parseConnections(it)) }
    }
}
