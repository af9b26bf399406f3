package com.zenvaria.tv.ui.skin

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified

/** The accent the user chose (the theme's primary colour), or [fallback] where none is set. */
@Composable
fun resolveAccentColor(fallback: Color): Color =
    MaterialTheme.colorScheme.primary.takeIf { it.isSpecified } ?: fallback

/** An accent a screen hands its controls in place of the theme's; null where none is given. */
val LocalAccentColorOverride = staticCompositionLocalOf<Color?> { null }
