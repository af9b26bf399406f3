/*
 * Answers null for each index, whatever block sits there.
 */
package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.ArticleBlock

// Article blocks have no content type.
class NewsReaderNewsReaderLambdaInlinedItemsIndexedDefaultClosure7x0x0x2(
    private val items: List<ArticleBlock>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The looked-up value is unused, but an out-of-range index still throws.
        items[index]
        return null
    }
}
