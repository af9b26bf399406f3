/*
 * A suspend block that ignores its coroutine scope and returns repository.sessionKey for the
 * captured account id, which may be null.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope

/** Reads (or makes) this device's key for [accountId], off the main thread. */
internal class PartnerDeliveryRepositoryRunForegroundSessionKeyClosure2x2x1(
    private val repository: PartnerDeliveryRepository,
    private val accountId: String
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = repository.sessionKey(accountId)
}
