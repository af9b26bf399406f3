package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.State

/** The shared shimmer: its animated progress and the sweep's width. */
class SportsShimmer(
    val progress: State<Float>,
    val sweepWidth: Float,
)
