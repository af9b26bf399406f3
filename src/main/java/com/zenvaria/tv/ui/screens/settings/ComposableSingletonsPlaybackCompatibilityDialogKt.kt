/*
 * Holds two RowScope label lambdas, copy and close, for the playback compatibility dialog. Each is
 * created once in this object and reused across recompositions.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R

/**
 * Shared composable lambdas used by PlaybackCompatibilityDialog.
 */
internal object `ComposableSingletons$PlaybackCompatibilityDialogKt` {
    /**
     * Uses Material3 Text, so the label takes its color from the surrounding content.
     */
    internal val `lambda$-684013435`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.playback_compatibility_copy)
        )
    }

    internal val `lambda$-1842195076`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.close)
        )
    }
}
