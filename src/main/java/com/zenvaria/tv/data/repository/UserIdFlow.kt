/*
 * Exposes an auth-state flow as a flow of user IDs by wrapping each collector in UserIdCollector.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserIdFlow(
    private val upstream: Flow<AuthState>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) = upstream.collect(UserIdCollector(collector))
}
