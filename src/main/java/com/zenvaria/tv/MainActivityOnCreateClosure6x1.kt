/*
 * Coroutine body that asks the activity's auth repository to check the current authentication
 * state.
 */
package com.zenvaria.tv

import kotlinx.coroutines.CoroutineScope

internal class MainActivityOnCreateClosure6x1(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.authRepository.get().checkAuthState()
    }
}
