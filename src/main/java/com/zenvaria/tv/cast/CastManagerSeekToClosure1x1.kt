/*
 * Captures a DLNA controller and a target position so the seek can run later as a suspend block
 * given a coroutine scope.
 */
package com.zenvaria.tv.cast

import kotlinx.coroutines.CoroutineScope

/** Seeks the DLNA renderer to [positionMs]. */
internal class CastManagerSeekToClosure1x1(
  private val c: DlnaController,
  private val positionMs: Long,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    c.seek(positionMs)
  }
}
