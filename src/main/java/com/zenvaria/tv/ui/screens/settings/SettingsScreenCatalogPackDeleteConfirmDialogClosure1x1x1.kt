package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Moves focus into the delete confirmation dialog once it is shown.
 */
internal class SettingsScreenCatalogPackDeleteConfirmDialogClosure1x1x1(
    private val focusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; the request runs once, from the effect that launches it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        focusRequester.requestFocus()
    }
}
