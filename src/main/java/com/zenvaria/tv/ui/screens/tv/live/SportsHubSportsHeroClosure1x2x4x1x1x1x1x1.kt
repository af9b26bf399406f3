/*
 * Key handler for the hero action at index. It reacts only to KeyDown, passes the key through the
 * RTL mirroring helper, always consumes Up and Down, and consumes horizontal moves only at the
 * row's edges.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

/** Key handler for a hero action; consumes Left only on the first action and Right only on the last. */
internal class SportsHubSportsHeroClosure1x2x4x1x1x1x1x1(
  private val isRtl: Boolean,
  private val onUp: () -> Unit,
  private val onDown: () -> Unit,
  private val index: Int,
  private val onLeftEdge: () -> Unit,
  private val actions: List<SportsHeroAction>,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean {
    if (event.type != KeyEventType.KeyDown) return false
    return when (event.key.mirrorHorizontalForRtl(isRtl)) {
      Key.DirectionUp -> { onUp(); true }
      Key.DirectionDown -> { onDown(); true }
      // Left calls onLeftEdge and is consumed only on the first action; elsewhere it returns false
      // so focus can move.
      Key.DirectionLeft -> { if (index == 0) onLeftEdge(); index == 0 }
      // Right is consumed, with no callback, only on the last action; an empty list has lastIndex
      // -1, so no index matches.
      Key.DirectionRight -> index == actions.lastIndex
      else -> false
    }
  }
}
