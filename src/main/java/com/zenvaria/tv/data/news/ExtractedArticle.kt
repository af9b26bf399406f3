package com.zenvaria.tv.data.news

/** A fully-extracted article, ready for the in-app reader. */
data class ExtractedArticle(
    val blocks: List<ArticleBlock>,
    val imageUrl: String? = null,
    val author: String? = null
) {
    /** Total character count of all text blocks; images count as zero. */
    val textLength: Int get() = blocks.sumOf { block ->
        when (block) {
            is ArticleBlock.Paragraph -> block.text.length
            is ArticleBlock.Heading -> block.text.length
            is ArticleBlock.Quote -> block.text.length
            is ArticleBlock.ListItem -> block.text.length
            is ArticleBlock.Image -> 0
        }
    }

    /** Number of non-blank space-separated words across all text blocks. */
    val wordCount: Int get() = blocks.sumOf { block ->
        val text = when (block) {
            is ArticleBlock.Paragraph -> block.text
            is ArticleBlock.Heading -> block.text
            is ArticleBlock.Quote -> block.text
            is ArticleBlock.ListItem -> block.text
            is ArticleBlock.Image -> ""
        }
        // Splits on single spaces only, so "a  b" yields an empty piece that is dropped; tabs and
        // newlines don't separate words.
        text.split(' ').count { it.isNotBlank() }
    }
}
