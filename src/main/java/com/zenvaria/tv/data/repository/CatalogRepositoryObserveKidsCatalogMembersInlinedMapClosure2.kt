/*
 * Turns a flow of signature sets into a flow of title key sets by passing each value through
 * ObserveKidsMembersTitlesCollector, which uses KidsTrustedCatalogs.titleKeys.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

    class CatalogRepositoryObserveKidsCatalogMembersInlinedMapClosure2(private val source: Flow<Set<String>>, private val catalogs: KidsTrustedCatalogs) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(ObserveKidsMembersTitlesCollector(collector, catalogs))
    }
}
