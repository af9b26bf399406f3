package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/** Waits for the first auth state that is no longer loading. */
internal class AppUsageAnalyticsRepositoryRecordAppOpenClosure2x1(
    private val repository: AppUsageAnalyticsRepository,
) : suspend (CoroutineScope) -> AuthState {
    /**
     * Loading is skipped so the caller suspends until auth settles. If authState never leaves
     * Loading, this call never returns.
     */
    override suspend fun invoke(scope: CoroutineScope): AuthState =
        repository.authRepository.authState.first { state -> state !is AuthState.Loading }
}
