package com.zenvaria.tv.data.news

/** Access-ordered LRU cache holding at most 30 extracted articles. */
class NewsRepositoryArticlesClosure : LinkedHashMap<String, ExtractedArticle>(16, 0.75f, true) {
    /**
     * Evicts the least recently accessed entry once a put makes the size 31, so the cache never
     * holds more than 30.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ExtractedArticle>?): Boolean =
        size > 30
}
