/*
 * Renders the article block at the given index through ArticleBlockView. It passes the same inline
 * image limit to every block.
 */
package com.zenvaria.tv.ui.screens.news

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import com.zenvaria.tv.data.news.ArticleBlock

// Item body for one article block.
class NewsReaderNewsReaderLambdaInlinedItemsIndexedDefaultClosure7x0x0x3(
    private val items: List<ArticleBlock>,
    private val inlineImageMax: Dp,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemReceiver: LazyItemScope, index: Int) {
        // An index outside items throws before anything is drawn.
        val block = items[index]
        ArticleBlockView(
            block,
            inlineImageMax,
        )
    }
}
