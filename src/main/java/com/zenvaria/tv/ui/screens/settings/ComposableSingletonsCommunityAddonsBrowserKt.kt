package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by CommunityAddonsBrowser.
 */
internal object `ComposableSingletons$CommunityAddonsBrowserKt` {
    // Empty content slot; renders nothing.
    internal val `lambda$1038186527`: @Composable () -> Unit = {
    }
}
