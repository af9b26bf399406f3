package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Moves focus to the first entry; failures (e.g. not yet attached) are ignored. */
internal class RecordingsDialogRecordingsDialogClosure2x2x1x1(private val first: FocusRequester) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Focus is best effort here: when no row holds the requester, the exception is caught and
        // focus stays where it was.
        try { first.requestFocus() } catch (e: Throwable) { }
    }
}
