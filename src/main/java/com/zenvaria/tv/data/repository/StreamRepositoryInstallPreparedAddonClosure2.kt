/*
 * Installs one addon into the repository's addon list through updateAddons, forcing its id and
 * every replaced id on and marking only its own id touched.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryInstallPreparedAddonClosure2(
    private val addon: Addon,
    private val replaceAddonIds: Set<String>,
    private val repository: StreamRepository
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val now = System.currentTimeMillis()
        // Non-positive times count as unset: setup falls back to now, metadata to now only if a
        // manifest exists, else 0.
        val rowUpdatedAt = addon.setupUpdatedAt.takeIf { it > 0 } ?: now
        val metadataUpdatedAt = addon.metadataUpdatedAt.takeIf { it > 0 }
            ?: if (addon.manifest != null) now else 0L
        val updatedAddon = addon.copy(
            setupUpdatedAt = rowUpdatedAt,
            metadataUpdatedAt = metadataUpdatedAt
        )
        repository.updateAddons(
            forceEnableAddonIds = linkedSetOf(updatedAddon.id).apply { addAll(replaceAddonIds) },
            touchedAddonIds = setOf(updatedAddon.id),
            transform = { current ->
                val next = ArrayList(current)
                // Put the new addon where the first replaced addon used to be
                val firstReplacementIndex = next.indexOfFirst { it.id in replaceAddonIds }
                next.removeAll { existing -> existing.id == updatedAddon.id || existing.id in replaceAddonIds }
                if (firstReplacementIndex in 0..next.size) {
                    next.add(firstReplacementIndex, updatedAddon)
                } else {
                    next.add(updatedAddon)
                }
                next
            }
        )
    }
}
