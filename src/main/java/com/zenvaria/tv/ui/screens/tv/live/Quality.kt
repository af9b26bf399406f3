/*
 * Declares picture quality levels in rising order, so enum comparison ranks them, and maps each
 * level to its badge text, with UNKNOWN giving no text.
 */
package com.zenvaria.tv.ui.screens.tv.live

/** Picture quality of a channel or of the stream on screen, lowest to highest. */
enum class Quality { UNKNOWN, SD, HD, FHD, K4 }

/** The quality's badge text; empty when unknown. */
val Quality.label: String
    get() = when (this) {
        Quality.UNKNOWN -> ""
        Quality.SD -> "SD"
        Quality.HD -> "HD"
        Quality.FHD -> "FHD"
        Quality.K4 -> "4K"
    }
