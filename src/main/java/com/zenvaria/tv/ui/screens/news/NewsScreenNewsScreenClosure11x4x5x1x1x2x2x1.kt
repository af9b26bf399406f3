/*
 * Holds one article and, when called, asks the view model to open exactly that article.
 */
package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.NewsArticle

internal class NewsScreenNewsScreenClosure11x4x5x1x1x2x2x1(
    private val viewModel: NewsViewModel,
    private val article: NewsArticle) : () -> Unit {

    override fun invoke() { viewModel.openArticle(article) }
}
