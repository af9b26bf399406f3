/*
 * A flow that maps each connection list from the source to its first entry, emitting null for an
 * empty list.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeServerRepositorySpecialInlinedMapClosure2(
    private val source: Flow<List<HomeServerConnection>>
) : Flow<HomeServerConnection?> {
    override suspend fun collect(collector: FlowCollector<HomeServerConnection?>) {
        source.collect { collector.emit(it.firstOrNull()) }
    }
}
