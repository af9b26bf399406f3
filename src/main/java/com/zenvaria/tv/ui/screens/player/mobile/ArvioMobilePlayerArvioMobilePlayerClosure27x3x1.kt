/*
 * Installs a pointer handler that, while the player is unlocked and free of panels, errors and
 * heartbeat loading, runs the vertical adjustment gesture detector for screen brightness. The
 * detector gets a fixed 0..1 range and reads and writes brightnessLevel, and it shares the
 * speed-hold and swipe-seek callbacks passed in. Each brightness change goes to shared state,
 * bumps brightnessIndicatorTrigger and is applied to the activity window.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.app.Activity
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.screens.player.PlayerUiState

internal class ArvioMobilePlayerArvioMobilePlayerClosure27x3x1(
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
  private val brightnessLevel: MutableFloatState,
  private val speedHoldLocked: MutableState<Boolean>,
  private val showControls: MutableState<Boolean>,
  private val brightnessIndicatorTrigger: MutableIntState,
  private val activity: Activity?,
  private val swipeSeekMove: (Float, Float) -> Unit,
) : PointerInputEventHandler {

  override suspend fun PointerInputScope.invoke() {
    // If any condition fails, the handler returns without starting detection.
    if (!isLocked.value && !anyPanelOpen && uiState.error == null && !isHeartbeatLoading) {
      // The arguments are positional and the order must match the detector's parameters. The
      // seek-move lambda passes twice the pointer area's width as swipeSeekMove's second argument.
      detectPlayerVerticalAdjustmentGesture(
        28.dp.toPx(),
        0.95f,
        { 0f..1f },
        { brightnessLevel.floatValue },
        startSpeedHold,
        lockSpeedHold,
        endSpeedHold,
        { speedHoldLocked.value },
        unlockSpeedHold,
        { speedHoldLocked.value = false },
        {
          // Incrementing the counter changes observed state even when the level itself stays the
          // same.
          showControls.value = false
          brightnessIndicatorTrigger.intValue++
        },
        {
          // The level is stored before the counter bump and the window write, so observers see the
          // new value.
          brightnessLevel.floatValue = it
          brightnessIndicatorTrigger.intValue++
          activity.setWindowBrightness(it)
        },
        swipeSeekStart,
        { swipeSeekMove(it, size.width * 2f) },
        swipeSeekEnd
      )
    }
  }
}
