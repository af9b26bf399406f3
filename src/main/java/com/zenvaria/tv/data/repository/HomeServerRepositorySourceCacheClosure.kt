/*
 * An access-ordered map that acts as a least-recently-used cache of home-server sources, dropping
 * its eldest entry once it holds more than 128.
 */
package com.zenvaria.tv.data.repository

class HomeServerRepositorySourceCacheClosure :
    LinkedHashMap<String, HomeServerRepository.CachedHomeServerSources>(64, 0.75f, true) {
    public override fun removeEldestEntry(
        eldest: MutableMap.MutableEntry<String, HomeServerRepository.CachedHomeServerSources>?
    ): Boolean = size > 128
}
