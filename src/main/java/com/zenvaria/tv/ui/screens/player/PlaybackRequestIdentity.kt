package com.zenvaria.tv.ui.screens.player

/** Playback URL with its request headers; [toString] hides both. */
internal data class PlaybackRequestIdentity(
    val url: String,
    val headers: Map<String, String>
) {
    /**
     * Keeps the URL and headers out of logs, because the data class would otherwise print both.
     */
    override fun toString(): String {
        return "PlaybackRequestIdentity(redacted)"
    }
}
