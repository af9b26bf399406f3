package com.zenvaria.tv.data.repository

// Access-ordered LRU cache holding at most 512 resolved episodes.
class IptvRepositoryIptvSeriesResolverServiceResolvedMemoryClosure : LinkedHashMap<String, IptvRepository.ResolverCachedResolvedEpisode>(512, 0.75f, true) {
    /**
     * Access order means reads refresh recency; the 513th insert evicts the least recently used
     * entry.
     */
    public override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, IptvRepository.ResolverCachedResolvedEpisode>?): Boolean {
        return size > 512
    }
}
