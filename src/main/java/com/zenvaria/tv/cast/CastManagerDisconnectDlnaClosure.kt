package com.zenvaria.tv.cast

import kotlinx.coroutines.CoroutineScope

/** Stops playback on the DLNA renderer. */
internal class CastManagerDisconnectDlnaClosure(private val ctrl: DlnaController) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope argument is ignored; the stop call suspends on the controller alone.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    ctrl.stop()
  }
}
