package com.zenvaria.tv.ui.screens.news

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.news.NewsArticle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Places the initial focus once: on the first row when articles exist, otherwise on the first chip.
internal class NewsScreenNewsScreenClosure11x4x3x1(
    private val touch: Boolean,
    private val articles: List<NewsArticle>,
    private val initialFocusPlaced: MutableState<Boolean>,
    private val state: State<NewsUiState>,
    private val firstRow: FocusRequester,
    private val firstChip: FocusRequester) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Skips placement in touch mode, after it already happened, or while there are no articles
        // yet but providers exist or loading continues.
        if (touch || initialFocusPlaced.value || articles.isEmpty() && (state.value.providers.isNotEmpty() ||
                state.value.isLoading)) return
        // Marked before the delay so a relaunch during the wait cannot place focus twice.
        initialFocusPlaced.value = true
        // Gives the focus targets a short moment to be laid out before requesting focus.
        delay(50)
        // Focus targets may not be attached yet; failures are ignored.
        try {
            if (articles.isNotEmpty()) firstRow.requestFocus() else firstChip.requestFocus()
        } catch (e: Throwable) {
        }
    }
}
