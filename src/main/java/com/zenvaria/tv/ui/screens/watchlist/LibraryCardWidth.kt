package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A library card's width in a grid cell [width] dp wide: this many dp of the cell go to the frame
 * around the card (its padding on both sides), the card takes the rest.
 */
fun Float.scaleByWidth(width: Float): Dp = (width - this).coerceAtLeast(0f).dp
