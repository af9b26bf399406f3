package com.zenvaria.tv.cast

import kotlinx.coroutines.CoroutineScope

/** Resumes playback on the DLNA renderer. */
internal class CastManagerPlayClosure1x1(private val c: DlnaController) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope argument is ignored; only the controller's play call runs.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    c.play()
  }
}
