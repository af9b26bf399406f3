package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.Immutable

/** A running score; home and away are null when no score is known. */
@Immutable
data class SportsScoreState(
    val home: Int?,
    val away: Int?,
    val status: String,
)
