package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.model.Addon
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Tries each native type in order and returns the first meta the addon knows,
 * recording the type that matched in [nativeType].
 */
internal class StreamRepositoryFetchEpisodeStreamsFromAddonSeriesIdMetaClosure2x1(
    private val nativeTypes: List<String>,
    private val repository: StreamRepository,
    private val addon: Addon,
    private val imdbId: String,
    private val nativeType: AtomicReference<String?>
) : suspend (CoroutineScope) -> StremioMetaPreview? {

    override suspend fun invoke(scope: CoroutineScope): StremioMetaPreview? {
        for (type in nativeTypes) {
            // The first type that yields a meta wins, so list order sets priority.
            repository.getAddonMeta(addon.id, type, imdbId)?.let {
                // Set before returning so the caller can read which type matched.
                nativeType.set(type)
                return it
            }
        }
        // Reached on an empty type list or when no type matched; nativeType stays unchanged.
        return null
    }
}
