/*
 * Second mapping stage of the Kids list approvals flow. Each set from the key stage passes through
 * KidsTrustedTitles.keys in KidsListApprovalsMapCollector before it reaches the caller.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CatalogRepositoryObserveKidsListApprovalsInlinedMapClosure2(
    private val upstream: Flow<Set<String>>,
    private val titles: KidsTrustedTitles,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(KidsListApprovalsMapCollector(collector, titles))
    }
}
