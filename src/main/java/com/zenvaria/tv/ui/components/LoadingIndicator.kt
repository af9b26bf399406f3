/*
 * Draws an indeterminate spinner whose ring thickness grows with its size.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** A spinner of [size] in [color], for a place that is still loading. */
@Composable
fun LoadingIndicator(size: Dp, color: Color) {
    // The stroke is a tenth of the size, so a 40.dp spinner gets a 4.dp ring.
    CircularProgressIndicator(
        modifier = Modifier.size(size),
        color = color,
        strokeWidth = size / 10
    )
}
