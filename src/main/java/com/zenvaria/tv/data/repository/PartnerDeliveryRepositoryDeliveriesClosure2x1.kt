/*
 * Adapts one nullable delivery to the shape of a flow-builder block: invoke hands the captured
 * delivery to the collector's emitDelivery.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.FlowCollector

/** The flow of one delivery: the delivery, then null once it expires. */
internal class PartnerDeliveryRepositoryDeliveriesClosure2x1(
    private val delivery: PartnerIptvDelivery?
) : suspend (FlowCollector<PartnerIptvDelivery?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<PartnerIptvDelivery?>) = collector.emitDelivery(delivery)
}
