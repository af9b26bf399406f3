/*
 * Renders one row of the lazy synced-lyrics list, styling it by its index relative to the active
 * line. TV mode hands off to TvLyricLine; otherwise a Text is drawn with the color, size and click
 * handler chosen here.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.music.LyricLine

/**
 * Item content of the synced-lyrics list. Lines before [active] are dimmed as already sung and
 * the active line is highlighted. Outside TV mode, tapping a line seeks to it through [onSeek].
 */
class MusicExtrasSyncedLyricsT042LqILambdaInlinedItemsIndexedDefaultClosure3x0x3(
  private val items: List<LyricLine>,
  private val active: Int,
  private val tv: Boolean,
  private val accent: Color,
  private val onSeek: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val line = items[index]
    // With active at 3, index 3 is active, 0 to 2 are past and 4 onward are upcoming; a negative
    // active marks every line upcoming.
    val isActive = index == active
    val isPast = index < active
    if (tv) {
      // Empty line text is shown as a note symbol so the row is never blank.
      TvLyricLine(line.text.ifEmpty { "♪" }, isActive, isPast, accent)
    } else {
      val color = when {
        isActive -> Color.White
        isPast -> Color.White.copy(alpha = 0.35f)
        else -> Color.White.copy(alpha = 0.5f)
      }
      Text(
        text = line.text.ifEmpty { "♪" },
        color = color,
        fontSize = if (isActive) 24.sp else 21.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 30.sp,
        modifier = Modifier
          .fillMaxWidth()
          .withRadius(8.dp)
          .clickable(onClick = remember(onSeek, line) { MusicExtrasSyncedLyricsClosure3x1x2x3x1(onSeek, line) })
          .padding(horizontal = 4.dp, vertical = 8.dp),
      )
    }
  }
}
