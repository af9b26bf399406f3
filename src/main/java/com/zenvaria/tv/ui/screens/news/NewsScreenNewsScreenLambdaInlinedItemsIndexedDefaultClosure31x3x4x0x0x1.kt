/*
 * Computes a lazy-list key by calling key with the index and articles[index]; an index outside the
 * list throws.
 */
package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.NewsArticle

class NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x4x0x0x1(
    private val key: (Int, NewsArticle) -> Any,
    private val articles: List<NewsArticle>): (Int) -> Any {

  override fun invoke(index: Int): Any = key(index, articles[index])
}
