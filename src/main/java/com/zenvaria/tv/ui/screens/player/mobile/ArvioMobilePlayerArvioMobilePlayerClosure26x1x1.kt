/*
 * Sorts touches on the player surface into taps and counts taps that come in quick succession. A
 * gesture counts as a tap only if it ends in an unconsumed up that stays within touch slop and is
 * shorter than the long-press timeout. Taps less than 320 ms apart add to the shared count. The
 * third tap cycles the aspect ratio at once, while a first or second tap starts a timer job that
 * receives the shared counter and last position. Each new tap cancels the pending job, so only the
 * job from the latest tap runs.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.os.SystemClock
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * anyPanelOpen is a plain Boolean captured when this is built, so it does not change while the
 * gesture loop runs.
 */
internal class ArvioMobilePlayerArvioMobilePlayerClosure26x1x1(
    private val pointerScope: PointerInputScope,
    private val uiState: PlayerUiState,
    private val anyPanelOpen: Boolean,
    private val isLocked: MutableState<Boolean>,
    private val latestCycleAspectRatio: State<() -> Unit>,
    private val showLockAffordance: MutableState<Boolean>,
    private val lockAffordanceTrigger: MutableIntState,
    private val showEpisodesDrawer: MutableState<Boolean>,
    private val showSourcesDrawer: MutableState<Boolean>,
    private val showAudioSheet: MutableState<Boolean>,
    private val showSubtitlesSheet: MutableState<Boolean>,
    private val showSpeedSheet: MutableState<Boolean>,
    private val showMoreSettingsSheet: MutableState<Boolean>,
    private val isRepositioningSubtitles: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val latestRewind10: State<() -> Unit>,
    private val doubleTapSeekLeftTrigger: MutableIntState,
    private val latestForward10: State<() -> Unit>,
    private val doubleTapSeekRightTrigger: MutableIntState,
    private val latestTogglePlayPause: State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The count is held in an AtomicReference because the launched timer job reads the same
        // object.
        val tapCount = AtomicReference<Int?>(0)
        var lastTapTime = 0L
        // The tap position is stored as the Offset's packed Long so it fits in an AtomicReference
        // shared with the timer job.
        val lastOffset = AtomicReference<Long?>(Offset.Zero.packedValue)
        var tapTimerJob: Job? = null

        pointerScope.awaitEachGesture {
            val firstDown = awaitFirstDown(requireUnconsumed = false)
            val downTime = SystemClock.uptimeMillis()
            // A null result means the pointer was cancelled, and the gesture ends without counting
            // a tap.
            val upEvent = waitForUpOrCancellation() ?: return@awaitEachGesture
            if (upEvent.isConsumed) return@awaitEachGesture

            val upTime = SystemClock.uptimeMillis()
            val dragDistance = (upEvent.position - firstDown.position).getDistance()
            val pressDuration = upTime - downTime
            // Drags and long presses return early, leaving the count and lastTapTime unchanged.
            if (dragDistance >= viewConfiguration.touchSlop || pressDuration >= viewConfiguration.longPressTimeoutMillis) {
                return@awaitEachGesture
            }

            val tapTime = SystemClock.uptimeMillis()
            val timeSinceLastTap = tapTime - lastTapTime
            // With taps at 0, 200 and 450 ms, the gaps of 200 and 250 ms give counts 2 and 3,
            // while a gap of 400 ms resets the count to 1. A null or reset value counts as 0.
            tapCount.set(if (timeSinceLastTap > 320) 1 else (tapCount.get() ?: 0) + 1)
            lastTapTime = tapTime
            lastOffset.set(upEvent.position.packedValue)

            // Cancelling here means a timer started by an earlier, lower count cannot act.
            tapTimerJob?.cancel()
            if ((tapCount.get() ?: 0) >= 3) {
                // The count is reset so that a quick fourth tap starts again from 1.
                tapCount.set(0)
                // When the player is locked, has an error or has a panel open, the triple tap is
                // absorbed with no action.
                if (!isLocked.value && uiState.error == null && !anyPanelOpen) {
                    latestCycleAspectRatio.value.invoke()
                }
            } else {
                // Fewer than three taps are resolved by the timer job.
                tapTimerJob = coroutineScope.launch(
                    block = ArvioMobilePlayerArvioMobilePlayerClosure26x1x1x1x1(
                        tapCount,
                        lastOffset,
                        anyPanelOpen,
                        uiState,
                        this@awaitEachGesture,
                        isLocked,
                        showLockAffordance,
                        lockAffordanceTrigger,
                        showEpisodesDrawer,
                        showSourcesDrawer,
                        showAudioSheet,
                        showSubtitlesSheet,
                        showSpeedSheet,
                        showMoreSettingsSheet,
                        isRepositioningSubtitles,
                        showControls,
                        latestRewind10,
                        doubleTapSeekLeftTrigger,
                        latestForward10,
                        doubleTapSeekRightTrigger,
                        latestTogglePlayPause,
                    )
                )
            }
        }
    }
}
