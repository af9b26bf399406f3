/*
 * Turns Media3 video and audio Format objects into short display strings for the stream readout. A
 * field is left empty when its source is null, non-positive, or missing from the fixed
 * channel-count and MIME-type tables.
 */
@file:JvmName("LiveStreamTechInfoKt")

package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.Format
import java.util.Locale

/** Builds the readout from the current video and audio formats. */
fun liveStreamTechInfo(video: Format?, audio: Format?): LiveStreamTechInfo {
    val channels =
        when (audio?.channelCount) {
            1 -> "1.0"
            2 -> "2.0"
            6 -> "5.1"
            8 -> "7.1"
            else -> ""
        }
    val audioCodec =
        when (audio?.sampleMimeType) {
            "audio/mp4a-latm" -> "aac"
            "audio/ac3" -> "ac3"
            "audio/eac3", "audio/eac3-joc" -> "eac3"
            "audio/opus" -> "opus"
            "audio/mpeg" -> "mp3"
            else -> ""
        }
    val formats = listOfNotNull(video, audio)
    // A bitrate is shown only if every present format reports a positive average. For example,
    // 4,500,000 plus 128,000 gives "~4.6 Mbps".
    val bitrate =
        if (formats.isNotEmpty() && formats.all { it.averageBitrate > 0 }) {
            "~%.1f Mbps".format(Locale.US, formats.sumOf { it.averageBitrate.toLong() } / 1_000_000.0)
        } else {
            ""
        }
    // A frame rate of 30.0 formats as "30.00" and is trimmed to "30 fps", while 29.97 stays "29.97
    // fps". Six audio channels with "audio/eac3" give "5.1 eac3".
    return LiveStreamTechInfo(
        resolution = video?.height?.takeIf { it > 0 }?.let { "${it}p" }.orEmpty(),
        fps =
            video?.frameRate
                ?.takeIf { it.isFinite() && it > 0 }
                ?.let { "${"%.2f".format(Locale.US, it).trimEnd('0').trimEnd('.')} fps" }
                .orEmpty(),
        videoCodec =
            when (video?.sampleMimeType) {
                "video/avc" -> "h264"
                "video/hevc" -> "hevc"
                "video/av01" -> "av1"
                "video/x-vnd.on2.vp9" -> "vp9"
                else -> ""
            },
        audioInfo = listOf(channels, audioCodec).filter(String::isNotEmpty).joinToString(" "),
        bitrate = bitrate,
    )
}
