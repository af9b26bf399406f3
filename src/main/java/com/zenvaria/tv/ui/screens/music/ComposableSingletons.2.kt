/*
 * Keeps four composable lambdas as object properties, so each is built once and every use reuses
 * the same instance rather than a new lambda per composition. Two take a LazyGridItemScope
 * receiver for grid items and two take a LazyItemScope for list items. Each reads its text from
 * string resources when composed.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R

/** Fixed composable list items of the TV music screen. */
internal object TvMusicScreenLambdas {
  /**
   * Styled inline rather than through TvRowTitle: bold 22sp white text with 8dp top padding.
   */
  val favoriteAlbumsTitle: @Composable LazyGridItemScope.() -> Unit = {
    val label = stringResource(R.string.music_favorite_albums)
    Text(text = label, modifier = Modifier.padding(top = 8.dp), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
  }

  val songsTitle: @Composable LazyItemScope.() -> Unit = {
    TvRowTitle(stringResource(R.string.music_songs))
  }

  /**
   * Horizontal padding follows TvGutter, and white at 45% alpha keeps the credit faint.
   */
  val chartsCredit: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.music_charts_credit), modifier = Modifier.padding(horizontal = TvGutter, vertical = 20.dp), color = Color.White.copy(alpha = 0.45f), fontSize = 13.sp)
  }

  /**
   * The explicit 22sp line height spaces the message's lines when it wraps.
   */
  val mineEmpty: @Composable LazyGridItemScope.() -> Unit = {
    Text(text = stringResource(R.string.music_mine_empty), modifier = Modifier.padding(top = 8.dp), color = Muted, fontSize = 16.sp, lineHeight = 22.sp)
  }
}
