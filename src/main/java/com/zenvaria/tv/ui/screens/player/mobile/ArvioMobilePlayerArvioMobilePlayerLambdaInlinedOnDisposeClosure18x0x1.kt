/*
 * On disposal, hands brightness back to the system by clearing the window's screenBrightness
 * override.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class ArvioMobilePlayerArvioMobilePlayerLambdaInlinedOnDisposeClosure18x0x1(
  private val activity: Activity?,
) : DisposableEffectResult {
  override fun dispose() {
    // With no activity or window this does nothing. The attributes are set back because editing
    // the copy alone doesn't apply it.
    val attributes = activity?.window?.attributes ?: return
    attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
    activity?.window?.attributes = attributes
  }
}
