/*
 * Resolves a pending tap on the mobile player once the tap window ends. It reads the tap count and
 * last pointer offset from the shared atomic references, clears the count and then acts. A single
 * tap shows the lock hint, closes open panels or toggles the controls. A double tap seeks back,
 * seeks forward or toggles play/pause, depending on which horizontal zone it landed in. Results
 * leave only through the Compose states and callbacks passed in.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioMobilePlayerArvioMobilePlayerClosure26x1x1x1x1(
    private val tapCount: AtomicReference<Int?>,
    private val lastOffset: AtomicReference<Long?>,
    private val anyPanelOpen: Boolean,
    private val uiState: PlayerUiState,
    private val scope: AwaitPointerEventScope,
    private val isLocked: MutableState<Boolean>,
    private val showLockAffordance: MutableState<Boolean>,
    private val lockAffordanceTrigger: androidx.compose.runtime.MutableIntState,
    private val showEpisodesDrawer: MutableState<Boolean>,
    private val showSourcesDrawer: MutableState<Boolean>,
    private val showAudioSheet: MutableState<Boolean>,
    private val showSubtitlesSheet: MutableState<Boolean>,
    private val showSpeedSheet: MutableState<Boolean>,
    private val showMoreSettingsSheet: MutableState<Boolean>,
    private val isRepositioningSubtitles: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val latestRewind10: State<() -> Unit>,
    private val doubleTapSeekLeftTrigger: androidx.compose.runtime.MutableIntState,
    private val latestForward10: State<() -> Unit>,
    private val doubleTapSeekRightTrigger: androidx.compose.runtime.MutableIntState,
    private val latestTogglePlayPause: State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Wait briefly so a second tap can turn this into a double tap
        delay(300)
        // The count must be read after the delay, so that any tap that arrives during the wait is
        // included; a null count matches neither branch, and counts above 2 do nothing.
        val count = tapCount.get()
        val offset = lastOffset.get() ?: 0L
        // The count is reset before acting, so the next tap starts a fresh sequence even if a
        // callback below is slow.
        tapCount.set(0)
        when (count) {
            // The branches are checked in order: lock first, then open panels, then errors. So
            // with an error and no panel open, a single tap does nothing.
            1 -> when {
                isLocked.value -> {
                    showLockAffordance.value = true
                    // Bumping the counter changes state even when the hint is already visible, so
                    // anything keyed on it sees every tap.
                    lockAffordanceTrigger.intValue++
                }
                anyPanelOpen -> {
                    closeAllPanels(
                        showEpisodesDrawer, showSourcesDrawer,
                        showAudioSheet, showSubtitlesSheet, showSpeedSheet,
                        showMoreSettingsSheet,
                        isRepositioningSubtitles
                    )
                }
                uiState.error == null -> {
                    showControls.value = !showControls.value
                }
            }
            2 -> {
                // A double tap is ignored while locked, showing an error or with a panel open.
                if (!isLocked.value && uiState.error == null && !anyPanelOpen) {
                    val width = scope.size.width
                    // The x coordinate is read from the upper 32 bits of the packed offset; a
                    // missing offset gives 0, which falls in the left zone.
                    val x = Float.fromBits((offset shr 32).toInt())
                    when {
                        // With a width of 1000, x below 420 rewinds, x above 580 goes forward, and
                        // 420 to 580 toggles play/pause.
                        x < width * 0.42f -> {
                            latestRewind10.value.invoke()
                            doubleTapSeekLeftTrigger.intValue += 1
                        }
                        x > width * 0.58f -> {
                            latestForward10.value.invoke()
                            doubleTapSeekRightTrigger.intValue += 1
                        }
                        else -> {
                            latestTogglePlayPause.value.invoke()
                        }
                    }
                }
            }
        }
    }
}
