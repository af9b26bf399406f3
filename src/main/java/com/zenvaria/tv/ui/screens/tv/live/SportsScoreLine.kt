package com.zenvaria.tv.ui.screens.tv.live

/** A running score line: home and away scores and whether the event is live. */
data class SportsScoreLine(
    val home: Int,
    val away: Int,
    val live: Boolean,
)
