/*
 * After a short delay (2.2 s on low-RAM devices, 1.2 s otherwise), refreshes continue-watching
 * data, but only while this load request is still the latest.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HomeViewModelLoadHomeDataClosure1x16(
    private val requestId: Long,
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (requestId != model.loadHomeRequestId) return
        val delayMs = if (model.isLowRamDevice) 2_200L else 1_200L
        delay(delayMs)
        // This is checked again because a newer load may have started during the delay.
        if (requestId != model.loadHomeRequestId) return
        model.refreshContinueWatchingOnly(replaceWhenNonEmpty = true)
    }
}
