package com.zenvaria.tv.data.news

/**
 * One unit of rendered article body, in document order.
 */
sealed interface ArticleBlock {
    /**
     * Adding a block type forces updates to both exhaustive whens in ExtractedArticle.
     */
    data class Paragraph(val text: String) : ArticleBlock
    data class Heading(val text: String) : ArticleBlock
    data class Quote(val text: String) : ArticleBlock
    data class ListItem(val text: String) : ArticleBlock
    /**
     * Caption is optional and may be null; image blocks add nothing to text length or word count.
     */
    data class Image(val url: String, val caption: String? = null) : ArticleBlock
}
