package com.zenvaria.tv.ui.screens.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Auto-dismiss the match toast after a brief delay (longer when remembered). */
internal class PlayerScreenPlayerScreenContentClosure83x3x9x1x1(
    private val remembered: Boolean,
    private val viewModel: PlayerViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Remembered matches stay on screen for 6 seconds, others for 4 seconds, before the toast
        // is dismissed.
        val delayMs = if (remembered) 6000L else 4000L
        delay(delayMs)
        viewModel.dismissMatchToast()
    }
}
