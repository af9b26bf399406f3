/*
 * A suspend block that moves focus to the captured FocusRequester when it is launched. The
 * coroutine scope passed to it is not used.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

internal class SettingsScreenSubtitlePickerModalClosure2x1x1(
    private val focusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Compose throws an IllegalStateException here if the requester is not yet attached to a
        // focusable node.
        focusRequester.requestFocus()
    }

}
