package com.zenvaria.tv.ui.screens.music

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Requests focus on the first menu option after a short delay.
 */
internal class TvMusicScreenTvChoiceDialogClosure1x1x1(private val first: FocusRequester) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The 80 ms pause gives the menu options time to attach; requesting focus earlier can
        // throw.
        delay(80)
        try {
            first.requestFocus()
        } catch (e: Throwable) {
            // Focus request failures are ignored.
        }
    }
}
