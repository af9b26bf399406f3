/*
 * Forwards a string and a SubtitleSyncModel to applyAudioSyncModel on the receiver, which is cast
 * to PlayerViewModel on every call.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.audiosync.SubtitleSyncModel

internal class PlayerViewModelAudioSyncOrNullClosure2(private val receiver: Any?) :
    (String, SubtitleSyncModel) -> Unit {
    override fun invoke(p1: String, p2: SubtitleSyncModel) {
        (receiver as PlayerViewModel).applyAudioSyncModel(p1, p2)
    }
}
