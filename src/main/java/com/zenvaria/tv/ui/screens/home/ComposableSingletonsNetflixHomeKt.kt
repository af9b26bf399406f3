/*
 * Holds two shared composable lambdas that each take a colour. One is the
 * ComposableSingletonsNetflixHomeKtClosure object, and the other draws a filled Info icon at 22 dp
 * in that tint, with no content description.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

object ComposableSingletonsNetflixHomeKt {

    /**
     * Assigned the closure object directly, so calling it runs that object's invoke.
     */
    internal val tintedContent: @Composable (Color) -> Unit = ComposableSingletonsNetflixHomeKtClosure

    // Info icon drawn in the given tint.
    internal val infoIcon: @Composable (Color) -> Unit = { tint ->
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = null,
            modifier = Modifier.size(Dp(value = 22f)),
            tint = tint
        )
    }
}
