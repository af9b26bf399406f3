/*
 * Runs inside a preferences edit to add one video to the active profile's YouTube collection
 * catalog, reporting its outcome only through the error and updated references. It checks that the
 * profile is unchanged, then reads and sanitizes the stored catalogs. It refuses a duplicate video
 * or a full collection. Otherwise it prepends the video, writes the catalog list back as JSON and
 * records the resulting catalog.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import java.util.concurrent.atomic.AtomicReference

    internal class CatalogRepositoryAddYouTubeVideoClosure4(private val targetProfileId: String, private val repository: CatalogRepository, private val error: AtomicReference<CatalogException?>, private val videoId: String, private val title: String, private val updated: AtomicReference<CatalogConfig?>) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(store: MutablePreferences) {
        if (targetProfileId != repository.profileManager.getProfileIdSync()) {
            error.set(CatalogException(R.string.youtube_profile_changed))
            return
        }

        val current = repository.sanitizeCollectionCatalogs(repository.readCatalogsFromPrefs(targetProfileId, store)).toMutableList()
        val existingIndex = current.indexOfFirst { it.sourceType == CatalogSourceType.YOUTUBE }
        // When there is no YouTube catalog, indexOfFirst gives -1 and getOrNull returns null, so a
        // new catalog is built below.
        val existing = current.getOrNull(existingIndex)
        val videos = YouTubeCollection.decode(existing?.sourceRef)
        if (videos.any { it.id == videoId }) {
            error.set(CatalogException(R.string.catalog_already_added))
            return
        }
        // With 499 stored videos the add still succeeds and reaches 500; at 500 it is refused.
        if (videos.size >= 500) {
            error.set(CatalogException(R.string.youtube_collection_full, listOf(500)))
            return
        }

        val sourceRef = YouTubeCollection.encode(listOf(YouTubeCollection.Video(videoId, title)) + videos)
        val updated = (existing?.copy(sourceRef = sourceRef)
            ?: CatalogConfig(
                id = "youtube_${System.currentTimeMillis()}",
                title = "YouTube",
                sourceType = CatalogSourceType.YOUTUBE,
                sourceRef = sourceRef
            ))
        if (existing != null) current[existingIndex] = updated else current.add(0, updated)
        repository.writeCatalogField(store, targetProfileId, "catalogsByProfile", repository.gson.toJson(current))
        this.updated.set(updated)
    }
}
