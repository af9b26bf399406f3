/*
 * Shows a fixed 32 dp white spinner centred in whatever area the caller's modifier gives it.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A small spinner centred in [modifier]'s bounds, for content that is still loading. */
@Composable
fun CompactLoadingIndicator(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The spinner keeps its own size, so a fillMaxSize modifier centres it rather than
        // stretching it.
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp),
            color = Color.White,
            strokeWidth = 3.dp,
        )
    }
}
