/*
 * Keeps one shared composable lambda for row content that shows the retry string in bold with a
 * fixed colour.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.zenvaria.tv.R

object ComposableSingletonsLandscapeHomeRowsLayerKt {

    /**
     * Matches the styled home screen label, but is drawn with material3 Text rather than
     * tv.material3 Text.
     */
    internal val boldRetryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.retry),
            color = Color(4278251728L),
            fontWeight = FontWeight.Bold
        )
    }
}
