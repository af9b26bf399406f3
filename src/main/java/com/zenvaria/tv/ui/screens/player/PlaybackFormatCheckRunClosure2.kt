/*
 * Passes two bundled files, one pairing H.264 with AAC and one with AC-3, to
 * PlaybackFormatCheck.check one after the other. The two verdicts are joined into a labelled
 * two-line report with no trailing newline.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context

import kotlinx.coroutines.CoroutineScope

internal class PlaybackFormatCheckRunClosure2(
    private val context: Context,
) : suspend (CoroutineScope) -> String {
    override suspend operator fun invoke(scope: CoroutineScope): String {
        val applicationContext = context.applicationContext
        val h264Stereo = PlaybackFormatCheck.check(applicationContext, "avc-aac.mp4")
        val ac3Surround = PlaybackFormatCheck.check(applicationContext, "avc-ac3.mkv")
        return buildString {
            appendLine("H.264 + AAC stereo: $h264Stereo")
            append("H.264 + Dolby Digital 5.1: $ac3Surround")
        }
    }
}
