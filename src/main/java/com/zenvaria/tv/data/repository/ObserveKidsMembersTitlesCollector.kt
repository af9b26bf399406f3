/*
 * Collector that casts each value to a set of signatures, maps it through titleKeys on the given
 * catalogs, and emits the resulting keys.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.FlowCollector

    class ObserveKidsMembersTitlesCollector<T>(private val collector: FlowCollector<Set<String>>, private val catalogs: KidsTrustedCatalogs) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val signatures = value as Set<String>
        val keys = catalogs.titleKeys(signatures)
        collector.emit(keys)
    }
}
