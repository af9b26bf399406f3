/*
 * A suspend block shaped to run with a coroutine scope. It ignores the scope and returns what
 * repository.resolveCollections makes of the captured delivery, and does nothing else.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope

/** Resolves the delivery's collection feeds and services, off the main thread. */
internal class PartnerDeliveryRepositoryResolveCollectionsClosure2(
    private val delivery: PartnerIptvDelivery,
    private val repository: PartnerDeliveryRepository
) : suspend (CoroutineScope) -> PartnerIptvDelivery {
    override suspend fun invoke(scope: CoroutineScope): PartnerIptvDelivery = repository.resolveCollections(delivery)
}
