/*
 * Forwards one string to switchToAudioSyncedSubtitle on the receiver, which is cast to
 * PlayerViewModel on each call.
 */
package com.zenvaria.tv.ui.screens.player

internal class PlayerViewModelAudioSyncOrNullClosure3(private val receiver: Any?) :
    (String) -> Unit {
    override fun invoke(p1: String) {
        (receiver as PlayerViewModel).switchToAudioSyncedSubtitle(p1)
    }
}
