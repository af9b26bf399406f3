/*
 * Composable icon content that shows a filled star when the channel's id is in favorites and an
 * outlined star otherwise, tinted with foreground.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R

internal class MobileChannelListMobileChannelListClosure2x1x3x3x1x3(
    private val favorites: Set<String>,
    private val channel: EnrichedChannel,
    private val foreground: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description comes from one string resource, so it stays the same for both
        // star states.
        Icon(
            if (favorites.contains(channel.id)) Icons.Default.Star else Icons.Default.StarBorder,
            stringResource(R.string.live_quick_favourites),
            tint = foreground,
        )
    }
}
