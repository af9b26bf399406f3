package com.zenvaria.tv.ui.screens.music

import androidx.compose.ui.graphics.Color

/** Background and accent colours for a cover. */
data class CoverColors(val background: Color, val accent: Color)
