/*
 * Trailer preferences; defaults autoplay, also in cards, muted, after one second.
 */
package com.zenvaria.tv.ui.screens.collections

data class ServiceHomeTrailerSettings(
    val autoPlay: Boolean = true,
    val inCards: Boolean = true,
    val soundEnabled: Boolean = false,
    val delaySeconds: Int = 1,
)
