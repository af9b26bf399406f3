/*
 * Supplies one shared composable object that draws the filled play arrow at a fixed 22 dp in
 * whatever tint the caller passes, so every use reuses the same instance.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Play icon drawn in the given tint, the same size as the Info icon beside it. */
internal object ComposableSingletonsNetflixHomeKtClosure : @Composable (Color) -> Unit {
    @Composable
    override fun invoke(tint: Color) {
        // contentDescription is null, so accessibility services announce nothing for the icon
        // itself; any label has to come from its container.
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(Dp(value = 22f)),
            tint = tint
        )
    }
}
