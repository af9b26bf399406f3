package com.zenvaria.tv.ui.screens.tv.live.aisubs

/** One sentence of a source's own captions, with its stream time span (µs). */
data class CaptionSentence(val startUs: Long, val endUs: Long, val text: String)
