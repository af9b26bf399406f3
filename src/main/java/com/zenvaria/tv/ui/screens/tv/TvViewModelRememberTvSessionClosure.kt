/*
 * Saves the TV session state after a 220 ms wait for plain updates. It schedules a cloud sync only
 * when the session was just opened or the channel changed.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.repository.IptvTvSessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class TvViewModelRememberTvSessionClosure(
    private val markOpened: Boolean,
    private val channelChanged: Boolean,
    private val viewModel: TvViewModel,
    private val next: IptvTvSessionState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Plain session updates are debounced; opens and channel changes are saved at once.
        val initialDelay = if (!markOpened && !channelChanged) 220L else 0L
        // If the coroutine is cancelled during this delay, neither the save nor the sync runs.
        delay(initialDelay)
        viewModel.iptvRepository.saveTvSessionState(next)
        if (markOpened || channelChanged) {
            viewModel.scheduleIptvCloudSync()
        }
    }
}
