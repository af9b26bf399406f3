/*
 * Immutable per-video Smart Bilingual request; start and stop each return a fresh request with
 * just one flag set.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

data class SmartBilingualRequest(
    val requestedForVideo: Boolean = false,
    val suppressedForVideo: Boolean = false,
) {
    /**
     * A video request overrides a disabled global setting, but suppression or any of the other
     * three flags vetoes it.
     */
    fun shouldRun(
        globalEnabled: Boolean,
        liveAudio: Boolean,
        findingMatch: Boolean = false,
        selectionPending: Boolean = false,
    ): Boolean =
        (globalEnabled || requestedForVideo) &&
            !suppressedForVideo &&
            !liveAudio &&
            !findingMatch &&
            !selectionPending

    fun start(): SmartBilingualRequest =
        SmartBilingualRequest(requestedForVideo = true)

    fun stop(): SmartBilingualRequest =
        SmartBilingualRequest(suppressedForVideo = true)
}
