package com.zenvaria.tv.ui.screens.player

import android.content.Context
import androidx.media3.common.C
import androidx.media3.exoplayer.audio.AudioSink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * On-device playback check: plays a file and reports success only when both the video
 * and the audio renderer actually produced output, or the player's error code on failure.
 */
object PlaybackFormatCheck {

    /**
     * Runs the check inside its own scope on the main thread, where a player built on a thread
     * without a looper must be used, so the call returns only after the closure yields a result
     * string.
     */
    internal suspend fun check(context: Context, file: String): String =
        withContext(Dispatchers.Main, PlaybackFormatCheckCheckClosure2(context, file))

    /**
     * Moves the whole check onto the IO dispatcher, so callers may invoke it from the main thread.
     */
    suspend fun run(context: Context): String = withContext(Dispatchers.IO, PlaybackFormatCheckRunClosure2(context))

}

/**
 * How the audio track was configured: decoded PCM or a passthrough encoding, the rate and the
 * channel count, e.g. "PCM 16-bit, 48000 Hz, 2 ch".
 */
internal fun configuredAudioOutput(config: AudioSink.AudioTrackConfig): String {
    val encoding = when (config.encoding) {
        C.ENCODING_PCM_16BIT -> "PCM 16-bit"
        C.ENCODING_PCM_FLOAT -> "PCM float"
        C.ENCODING_AC3 -> "AC-3 passthrough"
        C.ENCODING_E_AC3 -> "E-AC-3 passthrough"
        else -> "encoding ${config.encoding}"
    }
    val offload = if (config.offload) ", offload" else ""
    return "$encoding, ${config.sampleRate} Hz, ${Integer.bitCount(config.channelConfig)} ch$offload"
}
