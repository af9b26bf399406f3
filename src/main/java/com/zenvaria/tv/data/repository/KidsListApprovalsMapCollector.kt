/*
 * Collector that maps each upstream string set through KidsTrustedTitles.keys before emitting
 * downstream. The cast relies on upstream emitting string sets.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.FlowCollector

class KidsListApprovalsMapCollector<T>(
    private val downstream: FlowCollector<Set<String>>,
    private val titles: KidsTrustedTitles,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val values = value as Set<String>
        downstream.emit(titles.keys(values))
    }
}
