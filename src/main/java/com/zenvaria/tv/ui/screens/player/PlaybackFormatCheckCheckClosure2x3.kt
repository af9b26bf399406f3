package com.zenvaria.tv.ui.screens.player

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/** Suspends until the playback check has produced its result. */
internal class PlaybackFormatCheckCheckClosure2x3(
    private val result: CompletableDeferred<String>,
) : suspend (CoroutineScope) -> String {
    /**
     * Suspends until either listener completes the result; without a player error or both outputs,
     * this never returns.
     */
    override suspend fun invoke(scope: CoroutineScope): String = result.await()
}
