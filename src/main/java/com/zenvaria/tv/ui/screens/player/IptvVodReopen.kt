package com.zenvaria.tv.ui.screens.player

/**
 * A reopen of an IPTV VOD stream that [IptvVodStreamGate] asks for: where playback resumes, and
 * whether the stream was closed for a cast session (else for the background).
 */
internal data class IptvVodReopen(
    val positionMs: Long,
    val afterCast: Boolean,
)
