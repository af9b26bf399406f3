package com.zenvaria.tv.cast

import kotlinx.coroutines.CoroutineScope

/** Pauses playback on the DLNA renderer. */
internal class CastManagerPauseClosure1x1(private val c: DlnaController) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope argument is ignored; only the controller's pause call runs.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    c.pause()
  }
}
