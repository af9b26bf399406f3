/*
 * Removes every saved group-order entry that belongs to one playlist. It writes the remaining list
 * back as JSON, so the ordering of other playlists stays as it was.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.data.model.PlaylistGroupKey

internal class IptvRepositoryResetGroupOrderClosure2(
    private val repository: IptvRepository,
    private val playlistId: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        val kept = repository.decodeGroupOrder(store).filterNot { raw ->
            PlaylistGroupKey(raw).playlistId == playlistId
        }
        store[repository.groupOrderKey()] = repository.gson.toJson(kept)
        // The schema marker is rewritten on every reset, together with the list.
        store[repository.groupOrderSchemaKey()] = "3"
    }
}
