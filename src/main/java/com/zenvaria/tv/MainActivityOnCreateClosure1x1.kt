/*
 * Coroutine body that fetches the activity's partner delivery repository and runs its foreground
 * session, ignoring the scope.
 */
package com.zenvaria.tv

import kotlinx.coroutines.CoroutineScope

internal class MainActivityOnCreateClosure1x1(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.partnerDeliveryRepository.get().runForegroundSession()
    }
}
