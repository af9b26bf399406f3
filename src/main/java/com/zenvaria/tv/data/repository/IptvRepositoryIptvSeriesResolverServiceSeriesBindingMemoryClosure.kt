package com.zenvaria.tv.data.repository

// Access-ordered LRU cache holding at most 2048 series id bindings.
class IptvRepositoryIptvSeriesResolverServiceSeriesBindingMemoryClosure : LinkedHashMap<String, List<Int>>(2048, 0.75f, true) {
    /**
     * Evicts the least recently accessed binding once the 2049th key is inserted.
     */
    public override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, List<Int>>?): Boolean {
        return size > 2048
    }
}
