package com.zenvaria.tv.music

import androidx.media3.session.MediaController
import kotlinx.coroutines.CoroutineScope

/** Runs [action] against the player's controller; any failure is swallowed. */
internal class MusicPlayerWithControllerClosure(
    private val action: (MediaController) -> Unit,
    private val player: MusicPlayer,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is unused; runCatching also absorbs a failure from controller() itself,
     * so callers never see an exception.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { action(player.controller()) }
    }
}
