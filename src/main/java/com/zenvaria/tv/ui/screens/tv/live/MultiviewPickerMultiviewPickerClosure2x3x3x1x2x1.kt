/*
 * Composable slot that draws a picker row's channel logo.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The channel row's leading logo. */
internal class MultiviewPickerMultiviewPickerClosure2x3x3x1x2x1(
    private val row: PickerRow.Channel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The logo sits in a fixed 48 by 32 dp box, so every row's text starts at the same x.
        ChannelLogo(row.channel, 28.dp, Modifier.size(width = 48.dp, height = 32.dp))
    }
}
