/*
 * Builds a lazy-list item key from an index and the article at it; an out-of-range index throws.
 */
package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.NewsArticle

class NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x3x0x1(
    private val key: (Int, NewsArticle) -> Any,
    private val items: List<NewsArticle>): (Int) -> Any {

  override fun invoke(index: Int): Any = key(index, items[index])
}
