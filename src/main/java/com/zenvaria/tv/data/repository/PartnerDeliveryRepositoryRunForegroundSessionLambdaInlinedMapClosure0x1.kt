/*
 * Maps each auth state to a user id: Authenticated gives its userId and every other state gives
 * null. Every upstream state is passed on, so repeated states give repeated values.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The account a foreground session runs for: the signed-in user's id, null otherwise.
 */
internal class PartnerDeliveryRepositoryRunForegroundSessionLambdaInlinedMapClosure0x1(
    private val authState: Flow<AuthState>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        authState.collect { collector.emit((it as? AuthState.Authenticated)?.userId) }
}
