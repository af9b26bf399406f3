/*
 * Tears down a Compose disposable effect by unregistering a broadcast receiver from context and a
 * content observer from its content resolver.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.database.ContentObserver
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class ArvioMobilePlayerArvioMobilePlayerLambdaInlinedOnDisposeClosure125x0x1(
  private val effectScope: DisposableEffectScope,
  private val context: Context,
  private val receiver: BroadcastReceiver,
  private val observer: ContentObserver,
) : DisposableEffectResult {
  override fun dispose() {
    // Each unregistration has its own try, so a throw from the first still lets the second run.
    try {
      context.unregisterReceiver(receiver)
    } catch (e: Throwable) {
    }
    try {
      context.contentResolver.unregisterContentObserver(observer)
    } catch (e: Throwable) {
    }
  }
}
