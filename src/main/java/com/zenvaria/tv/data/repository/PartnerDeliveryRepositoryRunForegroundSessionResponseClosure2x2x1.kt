/*
 * A suspend block that ignores its coroutine scope and returns the JSON answer of
 * repository.requestPartnerResponse for the captured token and body. Nothing is caught, so
 * failures reach whoever runs it.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/** Posts the delivery request with the account's [token], off the main thread. */
internal class PartnerDeliveryRepositoryRunForegroundSessionResponseClosure2x2x1(
    private val token: String,
    private val body: JsonObject,
    private val repository: PartnerDeliveryRepository
) : suspend (CoroutineScope) -> JsonObject {
    override suspend fun invoke(scope: CoroutineScope): JsonObject = repository.requestPartnerResponse(token, body)
}
