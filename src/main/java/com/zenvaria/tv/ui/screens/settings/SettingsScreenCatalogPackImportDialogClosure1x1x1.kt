package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Moves focus into the import dialog once it is shown.
 */
internal class SettingsScreenCatalogPackImportDialogClosure1x1x1(
    private val focusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs once when the effect starts and sends focus into the dialog.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        focusRequester.requestFocus()
    }
}
