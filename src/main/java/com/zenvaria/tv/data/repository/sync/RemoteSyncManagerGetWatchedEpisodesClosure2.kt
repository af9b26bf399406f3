/*
 * Adapts a provider into its set of watched-episode keys as strings, returned unchanged.
 */
package com.zenvaria.tv.data.repository.sync

internal class RemoteSyncManagerGetWatchedEpisodesClosure2 :
    suspend (RemoteSyncProvider) -> Set<String> {
    override suspend fun invoke(provider: RemoteSyncProvider): Set<String> {
        return provider.getWatchedEpisodes()
    }
}
