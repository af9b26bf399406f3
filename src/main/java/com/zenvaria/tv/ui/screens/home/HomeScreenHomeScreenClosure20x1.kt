/*
 * Sets the hero-video suppression flag from focus. On mobile the flag is cleared and nothing is
 * watched. Otherwise each distinct pair of navigation time and sidebar focus restarts the
 * collector, and collectLatest cancels any pending wait.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * A new navigation time or a sidebar focus change makes a new pair, which passes
 * distinctUntilChanged.
 */
private fun HomeFocusState.captureFocusState(): Pair<Long, Boolean> = Pair(lastNavEventTime, isSidebarFocused)

// Holds back hero video playback until navigation has been idle for the threshold.
internal class HomeScreenHomeScreenClosure20x1(
    private val isMobile: Boolean,
    private val suppressHeroVideoPlaybackState: MutableState<Boolean>,
    private val focusState: HomeFocusState,
    private val heroVideoIdleThresholdMs: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isMobile) {
            suppressHeroVideoPlaybackState.value = false
            return
        }
        snapshotFlow { focusState.captureFocusState() }
            .distinctUntilChanged()
            .collectLatest { focusSnapshot ->
                val snapshot = focusSnapshot
                val lastNavTime = snapshot.first
                // While the sidebar has focus, video stays suppressed and no timer runs.
                if (snapshot.second) {
                    suppressHeroVideoPlaybackState.value = true
                    return@collectLatest
                }
                // A time of zero or less is treated as no recent navigation, so playback is
                // allowed at once.
                if (lastNavTime <= 0L) {
                    suppressHeroVideoPlaybackState.value = false
                    return@collectLatest
                }
                // Example: navigation at 1000 ms with an 800 ms threshold suppresses video and
                // waits 800 ms before unsuppressing.
                suppressHeroVideoPlaybackState.value = true
                delay(heroVideoIdleThresholdMs)
                // Rechecked after the delay, so a change seen during the wait keeps the video
                // suppressed.
                if (focusState.lastNavEventTime == lastNavTime && !focusState.isSidebarFocused) {
                    suppressHeroVideoPlaybackState.value = false
                }
            }
    }
}
