package com.zenvaria.tv.data.news

import java.util.Locale

/**
 * Interleaves per-provider result lists round-robin (first item of each, then second of
 * each...), then de-dups by link and by normalized title.
 */
object NewsMerge {
    fun interleave(lists: List<List<NewsArticle>>): List<NewsArticle> {
        val result = ArrayList<NewsArticle>(lists.sumOf { it.size })
        // An empty input yields zero rounds and an empty result.
        val maxLength = lists.maxOfOrNull { it.size } ?: 0
        for (i in 0 until maxLength) {
            for (list in lists) {
                // Shorter lists just drop out of later rounds, so longer lists fill the tail.
                list.getOrNull(i)?.let(result::add)
            }
        }
        // The first occurrence wins in both passes, so earlier providers in each round take
        // precedence.
        return result
            .distinctBy { it.link }
            .distinctBy { it.title.trim().lowercase(Locale.ROOT) }
    }
}
