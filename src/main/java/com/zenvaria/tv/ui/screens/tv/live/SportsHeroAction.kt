/*
 * Immutable description of one hero action button; the three display flags default to false and
 * onClick must be given.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.graphics.vector.ImageVector

internal data class SportsHeroAction(
  val key: String,
  val label: String,
  val icon: ImageVector,
  val primary: Boolean = false,
  val active: Boolean = false,
  val iconOnly: Boolean = false,
  val onClick: () -> Unit,
)
