/*
 * Holds one composable lambda that draws a close icon in white at 70% opacity, with a localized
 * content description that accessibility services can announce.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.zenvaria.tv.R

internal object NowPlayingIndicatorComposables {
internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.music_stop_close),
            tint = Color.White.copy(alpha = 0.7f)
        )
    }
}
