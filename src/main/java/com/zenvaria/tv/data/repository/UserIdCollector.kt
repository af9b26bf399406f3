/*
 * Maps each auth state to its user ID, or null when not authenticated.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.FlowCollector

internal class UserIdCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) = downstream.emit((value as? AuthState.Authenticated)?.userId)
}
