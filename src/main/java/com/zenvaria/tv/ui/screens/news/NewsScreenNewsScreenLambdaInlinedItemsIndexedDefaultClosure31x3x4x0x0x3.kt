/*
 * Renders the headline row for the article at one index of a lazy list. It fetches or creates that
 * article's FocusRequester in the shared rowFocus map, keyed by link, so the requester outlives
 * recompositions and code holding the map can focus a row by its link. The first row is also bound
 * to firstRow. The provider comes from the current NewsUiState, and remembered focus and open
 * callbacks are passed to NewsHeadlineRow.
 */
package com.zenvaria.tv.ui.screens.news

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.zenvaria.tv.data.news.NewsArticle

class NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x4x0x0x3(
    private val items: List<NewsArticle>,
    private val rowFocus: SnapshotStateMap<String, FocusRequester>,
    private val firstRow: FocusRequester,
    private val focusedLink: MutableState<String?>,
    private val viewModel: NewsViewModel,
    private val stateDelegate: State<NewsUiState>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val article = items[index]
        // Articles that share a link also share one requester.
        val requester = rowFocus.getOrPut(key = article.link, defaultValue = { FocusRequester() })
        // Reading value during composition makes this item recompose when the UI state changes.
        val newsState = stateDelegate.value
        val newsProvider = newsState.provider(article.providerId)
        // The first row answers to the shared first-row requester as well as to its own one.
        val rowModifier = Modifier.focusRequester(
            focusRequester = if (index == 0) firstRow else requester,
        ).then(
            other =
            if (index == 0) {
                Modifier.focusRequester(focusRequester = requester)
            } else {
                Modifier
            },
        )
        // The same callback object is reused until either the article or focusedLink changes.
        val rowOnFocusToUse = remember(focusedLink, article) {
            NewsScreenNewsScreenClosure11x4x5x1x1x2x1x1(article, focusedLink)
        }
        val rowOnOpenToUse = remember(viewModel, article) {
            NewsScreenNewsScreenClosure11x4x5x1x1x2x2x1(viewModel, article)
        }
        NewsHeadlineRow(
            article = article,
            provider = newsProvider,
            modifier = rowModifier,
            onFocused = rowOnFocusToUse,
            onClick = rowOnOpenToUse,
        )
    }
}
