package com.zenvaria.tv.data.repository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<PartnerIptvDelivery?>.emitDelivery(
    delivery: PartnerIptvDelivery?
) {
    // An already-expired delivery is still emitted, then cleared after at least 1 ms.
    emit(delivery)
    if (delivery == null) return
    // Wait until the delivery expires, then clear it.
    delay((delivery.expiresAt - System.currentTimeMillis()).coerceAtLeast(1L))
    emit(null)
}
