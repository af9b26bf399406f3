/*
 * Collects commands from BilingualPlayerBridge and forwards each one to the player view model.
 * STOP stops smart bilingual for the current video, and START requests it again.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import com.zenvaria.tv.ui.screens.player.PlayerViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class SmartBilingualControllerSmartBilingualControllerClosure5x1x1(
    private val viewModel: PlayerViewModel
) : FlowCollector<BilingualPlayerBridge.Command> {
    override suspend fun emit(value: BilingualPlayerBridge.Command) {
        when (value) {
            BilingualPlayerBridge.Command.STOP -> viewModel.stopSmartBilingualForVideo()
            BilingualPlayerBridge.Command.START -> viewModel.requestSmartBilingual()
        }
    }
}
