/*
 * Keeps separate saved UI state for the landscape and portrait home layouts by keying the saveable
 * holder on orientation.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.Composable

@Composable
fun HomeOrientationState(
    landscape: Boolean,
    content: @Composable () -> Unit,
) {
    androidx.compose.runtime.saveable.rememberSaveableStateHolder().SaveableStateProvider(
        key = if (landscape) "landscape_home" else "portrait_home",
        content = content,
    )
}
