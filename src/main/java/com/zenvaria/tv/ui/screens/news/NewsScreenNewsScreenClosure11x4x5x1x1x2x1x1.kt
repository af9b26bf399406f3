/*
 * When called, stores this article's link in the shared focusedLink state, replacing whatever link
 * was there before.
 */
package com.zenvaria.tv.ui.screens.news

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.news.NewsArticle

internal class NewsScreenNewsScreenClosure11x4x5x1x1x2x1x1(
    private val article: NewsArticle,
    private val focusedLink: MutableState<String?>) : () -> Unit {

    override fun invoke() { focusedLink.value = article.link }
}
