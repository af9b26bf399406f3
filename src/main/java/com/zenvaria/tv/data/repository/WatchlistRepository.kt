/*
 * Stores each profile's watchlist as one Gson JSON string under a per-profile key. Writers decode
 * the current list inside a DataStore edit, change it and write it back. Writes for other profiles
 * reach only storage, because remember updates the in-memory copy only for the active profile.
 * getCachedItems hides that copy again once a different profile is active.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The profile's own watchlist, kept per profile in the settings DataStore, with an in-memory copy
 * of the active profile's items for callers that cannot suspend.
 */
@Singleton
class WatchlistRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileManager: ProfileManager
) {
    /**
     * One Gson instance and one list type, shared by every encode and decode.
     */
    private val gson = Gson()
    private val itemsType = object : TypeToken<List<MediaItem>>() {}.type

    /**
     * Volatile because it is written from coroutines and read from getCachedItems without
     * suspending.
     */
    @Volatile
    private var cachedItems: List<MediaItem> = emptyList()

    @Volatile
    private var cachedProfileId: String? = null

    private fun itemsKey(profileId: String): Preferences.Key<String> =
        profileManager.profileStringKeyFor(profileId, "watchlist_items")

    /**
     * A blank value, invalid JSON or a null parse all give an empty list, so a damaged entry reads
     * as an empty watchlist.
     */
    private fun decode(json: String?): List<MediaItem> =
        if (json.isNullOrBlank()) emptyList()
        else runCatching { gson.fromJson<List<MediaItem>>(json, itemsType) }.getOrNull().orEmpty()

    private fun remember(profileId: String, items: List<MediaItem>) {
        // Called after the write completes, and only for the active profile. A write for another
        // profile never replaces the active profile's copy.
        if (profileManager.getProfileIdSync() != profileId) return
        cachedProfileId = profileId
        cachedItems = items
    }

    /** The active profile's watchlist, again on every change and on every profile switch. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getWatchlistItems(): Flow<List<MediaItem>> =
        profileManager.currentProfileId.flatMapLatest { profileId ->
            context.settingsDataStore.data
                .map { prefs -> decode(prefs[itemsKey(profileId)]) }
                .distinctUntilChanged()
                .onEach { items -> remember(profileId, items) }
        }

    /** Reads the active profile's stored watchlist (and refreshes the in-memory copy). */
    suspend fun getLocalWatchlistItems(): List<MediaItem> {
        // The id is read before the storage read, so the copy is kept only if that profile is
        // still active afterwards.
        val profileId = profileManager.getProfileIdSync()
        val items = decode(context.settingsDataStore.data.first()[itemsKey(profileId)])
        remember(profileId, items)
        return items
    }

    /** The last items read for the active profile; empty after a profile switch until read again. */
    fun getCachedItems(): List<MediaItem> =
        if (cachedProfileId == profileManager.getProfileIdSync()) cachedItems else emptyList()

    /**
     * Reads storage on each call rather than trusting the in-memory copy.
     */
    suspend fun isInWatchlist(mediaType: MediaType, mediaId: Int): Boolean =
        getLocalWatchlistItems().any { it.mediaType == mediaType && it.id == mediaId }

    /**
     * Makes [profileId]'s watchlist the remote list [items], in its order: each title keeps the
     * time it was first added here, and titles no longer listed remotely are dropped.
     */
    suspend fun syncFromTraktOrder(items: List<MediaItem>, profileId: String) {
        val now = System.currentTimeMillis()
        var saved: List<MediaItem> = emptyList()
        // Read and write happen inside one edit, so concurrent edits cannot interleave between
        // them.
        context.settingsDataStore.edit { prefs ->
            val known = decode(prefs[itemsKey(profileId)]).associateBy { it.mediaType to it.id }
            // Duplicates keep their first position. With stored [A at 100] and remote [B, A, B],
            // both with time 0, the result is B at now with order 0, then A keeping 100 with order
            // 1.
            saved = items.distinctBy { it.mediaType to it.id }.mapIndexed { index, item ->
                val addedAt = known[item.mediaType to item.id]?.addedAt?.takeIf { it > 0L }
                    ?: item.addedAt.takeIf { it > 0L } ?: now
                item.copy(sourceOrder = index, addedAt = addedAt)
            }
            prefs[itemsKey(profileId)] = gson.toJson(saved, itemsType)
        }
        // Reached only if the edit succeeded, since a failing edit throws before this line.
        remember(profileId, saved)
    }

    /** Puts a title on the active profile's watchlist (once), stamped with the time it was added. */
    suspend fun addToWatchlist(item: MediaItem) {
        val profileId = profileManager.getProfileIdSync()
        var saved: List<MediaItem> = emptyList()
        context.settingsDataStore.edit { prefs ->
            saved = decode(prefs[itemsKey(profileId)]).filterNot { it.mediaType == item.mediaType && it.id == item.id } +
                item.copy(addedAt = System.currentTimeMillis())
            prefs[itemsKey(profileId)] = gson.toJson(saved, itemsType)
        }
        remember(profileId, saved)
    }

    /** Drops a title from the active profile's watchlist. */
    suspend fun removeFromWatchlist(mediaType: MediaType, mediaId: Int) {
        val profileId = profileManager.getProfileIdSync()
        var saved: List<MediaItem> = emptyList()
        context.settingsDataStore.edit { prefs ->
            saved = decode(prefs[itemsKey(profileId)]).filterNot { it.mediaType == mediaType && it.id == mediaId }
            prefs[itemsKey(profileId)] = gson.toJson(saved, itemsType)
        }
        remember(profileId, saved)
    }

    /** Forgets the in-memory copy, so nothing of one profile is shown for the next. */
    fun clearWatchlistCache() {
        // Both fields are cleared, so getCachedItems returns empty until a read or write for the
        // active profile fills them again.
        cachedProfileId = null
        cachedItems = emptyList()
    }
}
