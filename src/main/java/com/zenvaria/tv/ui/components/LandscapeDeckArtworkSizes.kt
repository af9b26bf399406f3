/*
 * Holds the backdrop and logo pixel sizes requested for deck artwork.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.unit.IntSize

internal data class LandscapeDeckArtworkSizes(
    val backdrop: IntSize,
    val logo: IntSize
)
