/*
 * Turns one profile into a stream of its kids level and its approved id set. For kid profiles it
 * joins two catalog observations, and for any other profile it emits one fixed empty policy.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart

class KidsContentFilterSpecialInlinedFlatMapLatestClosure(
    private val filter: KidsContentFilter,
) : suspend (FlowCollector<Pair<KidsAgeLevel?, Set<String>>>, Profile?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Pair<KidsAgeLevel?, Set<String>>>, profile: Profile?) {
        val level = profile?.kidsLevel
        // A missing profile and a profile without a kids level both yield exactly one (null, empty
        // set) pair.
        val policy: Flow<Pair<KidsAgeLevel?, Set<String>>> = if (profile == null || level == null) {
            flowOf(Pair(null, emptySet()))
        } else {
            // combine emits only after both sources have emitted, then again on each change.
            // Approvals {a} and members {b} give (level, {a, b}).
            combine(
                filter.catalogRepository.observeKidsListApprovals(profile.id),
                filter.catalogRepository.observeKidsCatalogMembers(profile.id),
            ) { approved, members ->
                Pair(level, approved + members)
            }.onStart {
                // Parental approval is never implicit: nothing counts as approved
                // until the stored approvals arrive.
                emit(Pair(level, emptySet()))
            }
        }
        // Suspends while forwarding each pair of the chosen flow to the caller's collector.
        collector.emitAll(policy)
    }
}
