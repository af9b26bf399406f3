/*
 * Turns a list index into the key that the supplied function gives for that index and its article
 * block.
 */
package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.ArticleBlock

/** Key provider for the article blocks. */
class NewsReaderNewsReaderLambdaInlinedItemsIndexedDefaultClosure7x0x0x1(
    private val key: (Int, ArticleBlock) -> Any,
    private val items: List<ArticleBlock>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
