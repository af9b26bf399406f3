/*
 * Installs a pointer handler that runs the same vertical adjustment gesture detector for volume,
 * under the same guard conditions as the brightness handler. Levels from 0 to 1 map to the
 * STREAM_MUSIC volume. Levels above 1 pin the stream at maxVolume and turn the excess into a dB
 * boost through onVolumeBoostChange. volumeRange chooses the allowed range from the current level
 * and boost, so a drag from normal volume can cross into boost.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.media.AudioManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import kotlin.math.roundToInt

internal class ArvioMobilePlayerArvioMobilePlayerClosure27x4x1(
  private val anyPanelOpen: Boolean,
  private val uiState: PlayerUiState,
  private val isHeartbeatLoading: Boolean,
  private val startSpeedHold: Function0<Unit>,
  private val lockSpeedHold: Function0<Unit>,
  private val endSpeedHold: Function0<Unit>,
  private val unlockSpeedHold: Function0<Unit>,
  private val swipeSeekStart: Function0<Unit>,
  private val swipeSeekEnd: (Boolean) -> Unit,
  private val isLocked: MutableState<Boolean>,
  private val volumeLevel: MutableFloatState,
  private val speedHoldLocked: MutableState<Boolean>,
  private val showControls: MutableState<Boolean>,
  private val volumeIndicatorTrigger: MutableIntState,
  private val maxVolume: Int,
  private val audioManager: AudioManager?,
  private val onVolumeBoostChange: (Int) -> Unit,
  private val lastKnownStreamVolume: MutableIntState,
  private val swipeSeekMove: (Float, Float) -> Unit,
) : PointerInputEventHandler {

  companion object {
    // Above 1.0 the level is boost territory; the range widens to 2.0 only while not boosting.
    private fun volumeRange(
      uiState: PlayerUiState,
      volumeLevelVal: Float
    ): ClosedFloatingPointRange<Float> {
      // For example, level 0.5 with no boost gives 0..1. Level 1.0 with no boost gives 0..2,
      // because 1.0 is not above 1.005 but is at least 0.999. Level 1.2 gives 1..2.
      val initialLower = if (uiState.volumeBoostDb > 0 || volumeLevelVal > 1.005f) 1f else 0f
      val initialUpper = if (volumeLevelVal < 0.999f) 1f else 2f
      return initialLower..initialUpper
    }
  }

  override suspend fun PointerInputScope.invoke() {
    if (!isLocked.value && !anyPanelOpen && uiState.error == null && !isHeartbeatLoading) {
      detectPlayerVerticalAdjustmentGesture(
        28.dp.toPx(),
        0.95f,
        { volumeRange(uiState, it) },
        { volumeLevel.floatValue },
        startSpeedHold,
        lockSpeedHold,
        endSpeedHold,
        { speedHoldLocked.value },
        unlockSpeedHold,
        { speedHoldLocked.value = false },
        {
          showControls.value = false
          volumeIndicatorTrigger.intValue++
        },
        {
          volumeLevel.floatValue = it
          volumeIndicatorTrigger.intValue++
          if (it <= 1f) {
            // For example, level 0.5 with maxVolume 15 gives 7.5, which rounds to 8. coerceIn
            // keeps the result within 0..maxVolume.
            val streamVol = (it * maxVolume).roundToInt().coerceIn(0, maxVolume)
            // The written value is recorded in lastKnownStreamVolume.
            lastKnownStreamVolume.intValue = streamVol
            // Flags 0 ask for no system volume panel.
            audioManager?.setStreamVolume(
              AudioManager.STREAM_MUSIC,
              streamVol,
              0
            )
            // Dropping back to normal volume clears any active boost.
            if (uiState.volumeBoostDb > 0) {
              onVolumeBoostChange(0)
            }
          } else {
            // In boost territory the stream stays pinned at its maximum.
            lastKnownStreamVolume.intValue = maxVolume
            audioManager?.setStreamVolume(
              AudioManager.STREAM_MUSIC,
              maxVolume,
              0
            )
            // For example, level 1.4 gives 0.4 × 15 = 6 dB, and level 2.0 gives 15 dB. The result
            // is clamped to 0..15.
            val boostDb = ((it - 1f) * 15f).roundToInt().coerceIn(0, 15)
            // The callback fires only when the dB value changes, not on every move within the same
            // step.
            if (boostDb != uiState.volumeBoostDb) {
              onVolumeBoostChange(boostDb)
            }
          }
        },
        swipeSeekStart,
        { swipeSeekMove(it, size.width * 2f) },
        swipeSeekEnd
      )
    }
  }
}
