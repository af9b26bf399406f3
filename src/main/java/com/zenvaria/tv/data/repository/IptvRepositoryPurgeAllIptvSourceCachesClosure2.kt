package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope

internal class IptvRepositoryPurgeAllIptvSourceCachesClosure2(
    private val preserveLiveSnapshot: Boolean,
    private val repository: IptvRepository,
    private val sourceKey: String,
) : suspend (CoroutineScope) -> Result<Unit?> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit?> {
        // Delete persisted caches on disk for this source
        if (preserveLiveSnapshot) {
            runCatching { repository.cacheFile().delete() }
            runCatching { repository.channelCacheFile().delete() }
        } else {
            repository.deletePersistedSourceCaches(sourceKey)
        }
        // Wipe the Xtream series resolver cache
        runCatching { repository.seriesResolver.clearAll() }
        // Wipe the Xtream on-disk cache directory
        return runCatching {
            // A null listFiles result, such as for a missing directory, is treated as nothing to
            // delete. Only direct children are removed.
            repository.xtreamDiskCacheDir().listFiles()?.forEach { it.delete() }
        }
    }

}
