package com.zenvaria.tv.ui.theme

import androidx.compose.ui.graphics.Color

/** Screen background of the dark theme; OLED mode replaces it with pure black. */
val BackgroundDark = Color(0xFF0B0D12)

/** Raised surfaces over the background: panels, dialogs, sheets. */
val BackgroundElevated = Color(0xFF1B1E27)

/** Main text and icons on dark surfaces. */
val TextPrimary = Color(0xFFF2F3F5)

/** Secondary text (subtitles, hints) that still reads on [BackgroundElevated]. */
val TextSecondary = Color(0xFFA7ACB8)

/** Default accent: focus fills, selected chips, switch tracks. */
val AccentWhite = Color(0xFFF5F5F7)

/** Highlight for primary actions and loading indicators. */
val Pink = Color(0xFFEC4E8C)

/** Errors and failed checks. */
val ErrorRed = Color(0xFFEF5350)

/** Successful checks. */
val SuccessGreen = Color(0xFF34D399)
