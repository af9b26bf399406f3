package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import unnamed.ColorStop

class KidsContentFilterSpecialInlinedFlatMapLatestClosure(
    private val filter: KidsContentFilter,
) : suspend (FlowCollector<ColorStop>, Profile?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ColorStop>, profile: Profile?) {
        val level = profile?.kidsLevel
        // A profile without a kids level gets no restriction: a null level and an empty approved
        // set.
        val policy: Flow<ColorStop> = if (profile == null || level == null) {
            flowOf(ColorStop(null, emptySet()))
        } else {
            // Approved ids are the union of list approvals and catalog members, and the set is
            // rebuilt whenever either flow emits.
            combine(
                filter.catalogRepository.observeKidsListApprovals(profile.id),
                filter.catalogRepository.observeKidsCatalogMembers(profile.id),
            ) { approved, members ->
                ColorStop(level, approved + members)
            }.onStart {
                // Parental approval is never implicit: nothing counts as approved
                // until the stored approvals arrive.
                emit(ColorStop(level, emptySet()))
            }
        }
        // Runs until the policy flow completes, so a fixed policy ends at once while a kids policy
        // keeps emitting.
        collector.emitAll(policy)
    }
}
