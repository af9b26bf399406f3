package com.zenvaria.tv.ui.screens.music

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/** The music screens' panel colour, under cards, the player and the queue. */
internal val Surface = Color(0xFF141414)

/** Secondary text: artists, counts, hints. */
internal val Muted = Color.White.copy(alpha = 0.6f)

/** Tertiary text and idle icons. */
internal val Faint = Color.White.copy(alpha = 0.38f)

/** Text and icon colour that reads on [background]: black on light colours, white on dark ones. */
internal fun contentOn(background: Color): Color =
    if (background.luminance() > 0.5f) Color.Black else Color.White
