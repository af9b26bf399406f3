/*
 * Holds composable lambdas as single shared values, so callers can reuse one instance instead of
 * building a new one on each composition. There are two retry labels for row content, plain and
 * styled, and a box content that ignores its flag.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Text
import com.zenvaria.tv.R

object ComposableSingletonsHomeScreenKt {

    /**
     * Leaves colour and weight to the Text defaults.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.retry))
    }

    /**
     * Shows the same retry string as retryLabel, but with a fixed colour and bold weight.
     */
    internal val boldRetryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.retry),
            color = Color(4278251728L),
            fontWeight = FontWeight.Bold
        )
    }

    // Draws nothing, whatever the flag says.
    internal val emptyBoxContent: @Composable BoxScope.(Boolean) -> Unit = { _ -> }
}
