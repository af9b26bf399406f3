package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Moves focus to the first list entry; failures (e.g. not yet attached) are ignored. */
internal class RecordingsDialogRecordingsDialogClosure1x1x1(private val first: FocusRequester) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any throwable, including one raised when the requester has no attached node yet, is
        // swallowed so the dialog still opens without focus.
        try { first.requestFocus() } catch (e: Throwable) { }
    }
}
