/*
 * Draws one touch card per lazy-list index, using the article's provider taken from the current UI
 * state. The click lambda is remembered per viewModel and article, so the same instance is reused
 * across recompositions.
 */
package com.zenvaria.tv.ui.screens.news

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.news.NewsArticle

class NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x3x0x3(
    private val articles: List<NewsArticle>,
    private val compactCards: Boolean,
    private val viewModel: NewsViewModel,
    private val state: State<NewsUiState>): @Composable (LazyItemScope, Int) -> Unit {

  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val article: NewsArticle = articles[index]
    // Reading state.value here makes this item recompose when the UI state changes.
    val provider = state.value.provider(article.providerId)
    NewsTouchCard(article, provider, !compactCards, remember(viewModel, article) {
          { viewModel.openArticle(article) }
        })
  }
}
