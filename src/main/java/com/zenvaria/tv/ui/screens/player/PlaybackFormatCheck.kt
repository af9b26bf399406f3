package com.zenvaria.tv.ui.screens.player

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * On-device playback check: plays a file and reports success only when both the video
 * and the audio renderer actually produced output, or the player's error code on failure.
 */
object PlaybackFormatCheck {

    /**
     * Runs the check inside its own scope, so the call returns only after the closure yields a
     * result string.
     */
    internal suspend fun check(context: Context, file: String): String =
        coroutineScope(PlaybackFormatCheckCheckClosure2(context, file))

    /**
     * Moves the whole check onto the IO dispatcher, so callers may invoke it from the main thread.
     */
    suspend fun run(context: Context): String = withContext(Dispatchers.IO, PlaybackFormatCheckRunClosure2(context))

}
