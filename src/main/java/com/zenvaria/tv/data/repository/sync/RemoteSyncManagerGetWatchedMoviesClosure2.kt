/*
 * Adapts a provider into its set of watched movie ids, returned exactly as given.
 */
package com.zenvaria.tv.data.repository.sync

internal class RemoteSyncManagerGetWatchedMoviesClosure2 :
    suspend (RemoteSyncProvider) -> Set<Int> {
    override suspend fun invoke(provider: RemoteSyncProvider): Set<Int> {
        return provider.getWatchedMovies()
    }
}
