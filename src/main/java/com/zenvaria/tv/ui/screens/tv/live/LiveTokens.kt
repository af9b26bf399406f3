/*
 * Holds the colour, size and text-style constants of the Live TV screen and two helpers.
 * liveAccent reads the theme's primary colour. formatClock builds a new SimpleDateFormat on each
 * call, using the default locale and time zone.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Colours shared by the Live TV screen: near-black backgrounds and panels, three text tones, the
 * focus fill and ring, and the red of live and recording marks.
 */
object LiveColors {
    /**
     * bg doubles as the text colour of focused rows drawn on focusBg.
     */
    val bg = Color(0xFF0B0B0D)
    val panelDeep = Color(0xFF101013)
    val panel = Color(0xFF16161A)
    val panelRaised = Color(0xFF202026)
    val divider = Color(0x14FFFFFF)
    /**
     * dividerStrong is the track of the HUD progress bar.
     */
    val dividerStrong = Color(0x29FFFFFF)
    val fg = Color(0xFFF2F2F4)
    val fgDim = Color(0xFFA9A9B2)
    val fgMute = Color(0xFF6E6E78)
    /**
     * focusBg equals fg, so a focused row swaps the usual light-on-dark text for dark-on-light.
     */
    val focusBg = Color(0xFFF2F2F4)
    val focusRing = Color(0xFFFFFFFF)
    /**
     * liveRed colours the Live badge and the on-air progress line of guide rows.
     */
    val liveRed = Color(0xFFE5484D)
}

/** Sizes shared by the Live TV screen. */
object LiveDims {
    /** Height of one channel row of the guide grid. */
    val epgRowHeight = 56.dp

    /** Corner radius of a programme cell. */
    val cellRadius = 6.dp

    /** Width of the focus outline. */
    val focusBorder = 2.dp
}

/** Text styles shared by the Live TV screen. */
object LiveType {
    val cellTitle = TextStyle(fontSize = 13.sp, lineHeight = 16.sp, fontWeight = FontWeight.SemiBold)
    val bodySynopsis = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Normal)
    /**
     * timeMono and numberMono have the same monospace metrics, so digits line up in columns; one
     * name serves times and the other channel numbers.
     */
    val timeMono = TextStyle(fontSize = 11.sp, lineHeight = 14.sp, fontFamily = FontFamily.Monospace)
    val numberMono = TextStyle(fontSize = 11.sp, lineHeight = 14.sp, fontFamily = FontFamily.Monospace)
    /**
     * badge is the smallest style, bold at 9 sp, for the short state and quality labels.
     */
    val badge = TextStyle(fontSize = 9.sp, lineHeight = 11.sp, fontWeight = FontWeight.Bold)
    val catLabel = TextStyle(fontSize = 13.sp, lineHeight = 16.sp, fontWeight = FontWeight.Medium)
}

/** The accent of the live screen: the theme's accent colour, as the user set it. */
@Composable
fun liveAccent(): Color = MaterialTheme.colorScheme.primary

/** The local wall-clock time of [utcMillis] as the guide shows it ("HH:mm"). */
fun formatClock(utcMillis: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(utcMillis))
