package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Transform of the `flatMapLatest` over the partner deliveries: every new delivery is
 * switched to its own flow, cancelling the one built for the previous delivery.
 */
class PartnerDeliveryRepositorySpecialInlinedFlatMapLatestClosure :
    suspend (FlowCollector<PartnerIptvDelivery?>, PartnerIptvDelivery?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<PartnerIptvDelivery?>, delivery: PartnerIptvDelivery?) {
        // emitAll forwards every value of the delivery's own flow; the surrounding flatMapLatest
        // cancels this collection when a newer delivery arrives.
        collector.emitAll(flow(PartnerDeliveryRepositoryDeliveriesClosure2x1(delivery)))
    }
}
