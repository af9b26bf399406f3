/*
 * Builds the app's dark Material colour scheme from the stored accent and the OLED setting, and
 * publishes that setting and the default text colour to everything composed inside it.
 * ZenvariaTheme parses the accent with parseAccentColor, picks the background, then wraps content
 * in MaterialTheme and a CompositionLocalProvider. appBackgroundDark reads the provided
 * LocalOledBlack, so it only sees the setting when called below this theme.
 */
package com.zenvaria.tv.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Same as [TextPrimary]; usable outside composition, e.g. as a default argument. The lower-case
 * accessors live in this file because their JVM getters would clash with those in Color.kt.
 */
val textPrimary: Color get() = TextPrimary

/** Same as [TextSecondary]. */
val textSecondary: Color get() = TextSecondary

/** Same as [BackgroundElevated]. */
val backgroundElevated: Color get() = BackgroundElevated

/** Whether the OLED black background setting is on for the current composition. */
val LocalOledBlack = compositionLocalOf { false }

/** Background behind full screens: pure black with OLED black on, else [BackgroundDark]. */
@Composable
fun appBackgroundDark(): Color = if (LocalOledBlack.current) Color.Black else BackgroundDark

/**
 * Root theme of the app. [accentColor] is the stored accent setting ("#RRGGBB" or "#AARRGGBB");
 * null or an unreadable value falls back to [AccentWhite]. [oledBlack] turns the background
 * pure black.
 */
@Composable
fun ZenvariaTheme(
    accentColor: String? = null,
    oledBlack: Boolean = false,
    content: @Composable () -> Unit
) {
    // The parse runs again only when the string changes; a blank or unreadable value such as "abc"
    // yields null, so the accent becomes AccentWhite.
    val accent = remember(accentColor) { parseAccentColor(accentColor) } ?: AccentWhite
    val background = if (oledBlack) Color.Black else BackgroundDark
    // Background and surface share one colour, so OLED mode blacks out both, while surfaceVariant
    // keeps BackgroundElevated for panels.
    val colorScheme = darkColorScheme(
        primary = accent,
        onPrimary = Color.Black,
        secondary = Pink,
        onSecondary = Color.Black,
        background = background,
        onBackground = TextPrimary,
        surface = background,
        onSurface = TextPrimary,
        surfaceVariant = BackgroundElevated,
        onSurfaceVariant = TextSecondary,
        error = ErrorRed,
        onError = Color.Black
    )
    MaterialTheme(colorScheme = colorScheme) {
        // Content colour is set to TextPrimary because the type styles carry no colour of their
        // own.
        CompositionLocalProvider(
            LocalOledBlack provides oledBlack,
            LocalContentColor provides TextPrimary,
            content = content
        )
    }
}

private fun parseAccentColor(value: String?): Color? {
    if (value.isNullOrBlank()) return null
    // parseColor throws on a malformed string, and runCatching turns that into null.
    return runCatching { Color(android.graphics.Color.parseColor(value.trim())) }.getOrNull()
}
