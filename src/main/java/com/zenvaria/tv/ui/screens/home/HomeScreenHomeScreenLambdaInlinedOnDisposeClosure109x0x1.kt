/*
 * Tears down hero preview playback on dispose. It releases the player if one is held and closes
 * the IPTV preview sessions, then clears the playback handles and the prepared video URL.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class HomeScreenHomeScreenLambdaInlinedOnDisposeClosure109x0x1(
    private val homeIptvPreview: HomeIptvPreviewSessions,
    private val heroPlaybackHandles: MutableState<HomeHeroPlaybackHandles?>,
    private val preparedHeroVideoUrl: MutableState<String?>,
) : DisposableEffectResult {
    override fun dispose() {
        val handles = heroPlaybackHandles.value
        handles?.player?.release()
        homeIptvPreview.close()
        heroPlaybackHandles.value = null
        preparedHeroVideoUrl.value = null
    }
}
