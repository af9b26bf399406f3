package com.zenvaria.tv.data.repository

/** Access-ordered cache of series episode lists that drops the least recently used entry when full. */
class IptvRepositoryIptvSeriesResolverServiceSeriesInfoMemoryClosure :
    LinkedHashMap<String, List<IptvRepository.XtreamSeriesEpisode>>(50, 0.75f, true) {
    /** Maximum series episode lists kept in memory. */
    private val capacity = 50

    /**
     * Called by LinkedHashMap after each insert; returning true evicts the least recently accessed
     * entry, so size never stays above 50 after a put.
     */
    public override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, List<IptvRepository.XtreamSeriesEpisode>>?): Boolean =
        size > capacity
}
