package com.zenvaria.tv.ui.components

import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.data.model.MediaItem

/** Pre-computed per-card rendering values. */
internal data class CardRenderInfo(
    val item: MediaItem,
    val itemIndex: Int,
    val rel: Int,
    val effectiveRelativePos: Float,
    val absPos: Float,
    val scale: Float,
    val translationX: Float,
    val elevation: Dp,
    val dimAlpha: Float,
    val zIndexVal: Float,
    val cardAlpha: Float,
    val contentAlpha: Float,
    val scrimAlpha: Float,
)
