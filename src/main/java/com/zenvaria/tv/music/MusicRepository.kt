/*
 * Keeps the music server connection in a device-local DataStore, and the add-on list, collections
 * and listening taste under per-profile keys of the settings DataStore, exposing each as a
 * deduplicated Flow. Add-ons and collections read the profile key first and fall back to the
 * device-local value, and their edits, like taste edits, are written to the profile key before
 * profile settings are marked dirty for cloud sync. The config, add-ons and language combine into
 * a library, which sourceFor turns into one composite source of server, add-ons and charts,
 * reusing the last result while the library is unchanged. Connecting verifies the credentials
 * before the config is saved.
 */
package com.zenvaria.tv.music

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.zenvaria.tv.data.repository.CloudSyncInvalidationBus
import com.zenvaria.tv.data.repository.CloudSyncScope
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.util.resolveAppLanguage
import com.zenvaria.tv.util.settingsDataStore
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient

/**
 * Holds the configured music server, the installed add-ons, collections and
 * taste of the current profile, and builds the composed source for the current
 * library (cached per library).
 */
@Singleton
class MusicRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileManager: ProfileManager,
    private val invalidationBus: CloudSyncInvalidationBus
) {
    internal val configKey = stringPreferencesKey("server_v1")
    private val deviceIdKey = stringPreferencesKey("device_id")
    private val addonsKey = stringPreferencesKey("addons_v1")
    private val collectionsKey = stringPreferencesKey("collections_v1")
    internal val gson = Gson()
    /**
     * One client is shared by every source built in sourceFor, lyrics, add-on installation and
     * name lookup, with a 15 second connect and 30 second read timeout.
     */
    val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * A stored value that fails to parse yields null, the same as having no server, instead of
     * failing the flow.
     */
    val config: Flow<MusicServerConfig?> = context.musicDataStore.data.map { prefs ->
        prefs[configKey]?.let {
            runCatching { gson.fromJson(it, MusicServerConfig::class.java) }.getOrNull()
        }
    }.distinctUntilChanged()

    /** The current profile's language setting. */
    private val language: Flow<String> = profileManager.currentProfileId.combine(
        context.settingsDataStore.data,
    ) { profileId, settings ->
        resolveAppLanguage(settings, profileId)
    }.distinctUntilChanged()

    /** Per-profile taste, stored with the rest of profile settings. */
    internal fun decodeTaste(json: String?): MusicTaste {
        // Null input, malformed JSON or a null parse result all give a default MusicTaste, while
        // parsed values go through sanitized first.
        return json?.let {
            runCatching { gson.fromJson(it, MusicTaste::class.java)?.sanitized() }.getOrNull()
        } ?: MusicTaste()
    }

    /** Installed source add-ons, per profile; falls back to the list kept on this device. */
    internal fun decodeAddons(json: String?): List<MusicAddon> {
        // Null is read as an empty array, entries with a null or blank baseUrl are dropped, and
        // any parse error gives an empty list.
        return runCatching {
            gson.fromJson(json ?: "[]", Array<MusicAddon>::class.java)
                ?.toList().orEmpty()
                .filter { !it.baseUrl.isNullOrBlank() }
        }.getOrDefault(emptyList())
    }

    /**
     * The profile key wins whenever it is present, so the device-local list is shown only while
     * the profile has no stored add-ons.
     */
    val addons: Flow<List<MusicAddon>> = combine(
        profileManager.currentProfileId,
        context.settingsDataStore.data,
        context.musicDataStore.data,
    ) { profileId, settings, localData ->
        decodeAddons(settings[MusicCloudKeys.addons(profileId)] ?: localData[addonsKey])
    }.distinctUntilChanged()

    /** The profile's library: server, installed add-ons and language. */
    val library: Flow<MusicLibrary> = combine(config, addons, language) { cfg, installed, lang ->
        MusicLibrary(cfg, installed, lang)
    }.distinctUntilChanged()

    /** The user's music collections, per profile, with a fallback kept on this device. */
    internal fun decodeCollections(json: String?): MusicCollections {
        return json?.let {
            runCatching { gson.fromJson(it, MusicCollections::class.java)?.sanitized() }.getOrNull()
        } ?: MusicCollections()
    }

    /**
     * Same precedence as add-ons: the profile key when present, otherwise the device-local
     * collections.
     */
    val collections: Flow<MusicCollections> = combine(
        profileManager.currentProfileId,
        context.settingsDataStore.data,
        context.musicDataStore.data,
    ) { profileId, settings, localData ->
        decodeCollections(settings[MusicCloudKeys.collections(profileId)] ?: localData[collectionsKey])
    }.distinctUntilChanged()

    /**
     * Taste has no device-local fallback, so a profile without the key gets a default MusicTaste.
     */
    val taste: Flow<MusicTaste> = profileManager.currentProfileId.combine(
        context.settingsDataStore.data,
    ) { profileId, settings -> decodeTaste(settings[MusicCloudKeys.taste(profileId)]) }
        .distinctUntilChanged()

    /**
     * The LyricsSource is built on the first read of lyrics and reused afterwards.
     */
    private val lyricsSource = lazy { LyricsSource(http) }

    /** Lazy track → lyrics lookup. */
    val lyrics: LyricsSource get() = lyricsSource.value

    suspend fun addAddon(url: String): MusicAddon {
        // Installation runs before any stored list is touched, so if it throws the add-ons stay as
        // they were.
        val addon = installAddon(url, http)
        editAddons { list ->
            val next = list.filterNot { it.baseUrl == addon.baseUrl || it.id == addon.id }
            next + addon
        }
        return addon
    }

    suspend fun removeAddon(baseUrl: String) {
        // Removal matches on baseUrl only.
        editAddons { list -> list.filterNot { it.baseUrl == baseUrl } }
    }

    private suspend fun editAddons(transform: (List<MusicAddon>) -> List<MusicAddon>) {
        val profileId = profileManager.getProfileIdSync()
        // The device-local list is read before the edit and used only when the profile key is
        // absent, so the first edit copies that list into the profile, after which the local copy
        // is no longer consulted for this profile.
        val raw = context.musicDataStore.data.first()[addonsKey]
        context.settingsDataStore.edit { prefs ->
            val key = MusicCloudKeys.addons(profileId)
            prefs[key] = gson.toJson(transform(decodeAddons(prefs[key] ?: raw)))
        }
        // Dirty marking runs only after the edit returned, so a failed write does not trigger a
        // sync.
        invalidationBus.markUserDirty(CloudSyncScope.PROFILE_SETTINGS, profileId, "music addons")
    }

    suspend fun updateCollections(transform: (MusicCollections) -> MusicCollections) {
        val profileId = profileManager.getProfileIdSync()
        val raw = context.musicDataStore.data.first()[collectionsKey]
        context.settingsDataStore.edit { prefs ->
            val key = MusicCloudKeys.collections(profileId)
            prefs[key] = gson.toJson(transform(decodeCollections(prefs[key] ?: raw)))
        }
        // Same ordering as add-ons: write the profile key, then mark profile settings dirty.
        invalidationBus.markUserDirty(CloudSyncScope.PROFILE_SETTINGS, profileId, "music collections")
    }

    suspend fun recordPlay(track: MusicTrack) = updateTaste("music history") {
        // The play timestamp is taken when the transform runs inside the edit.
        it.recordPlay(track, System.currentTimeMillis())
    }

    suspend fun recordSearch(query: String) = updateTaste("music search") {
        it.recordSearch(query, System.currentTimeMillis())
    }

    private suspend fun updateTaste(reason: String, transform: (MusicTaste) -> MusicTaste) {
        val profileId = profileManager.getProfileIdSync()
        // The flag is set inside the edit block, so dirty marking happens only when that block ran
        // to completion.
        var changed = false
        context.settingsDataStore.edit { prefs ->
            val key = MusicCloudKeys.taste(profileId)
            val current = decodeTaste(prefs[key])
            prefs[key] = gson.toJson(transform(current))
            changed = true
        }
        if (changed) {
            invalidationBus.markUserDirty(CloudSyncScope.PROFILE_SETTINGS, profileId, reason)
        }
    }

    /** Looks up Latin-script names for a query. */
    suspend fun latinNames(query: String): List<String> = MusicNameLookup.latinNames(http, query)

    /** Reads a picked document: its best-effort display name and raw bytes. */
    fun readDocument(uri: Uri): Pair<String, ByteArray> {
        val resolver = context.contentResolver
        // The provider's display name is preferred; without a row or column value it falls back to
        // the URI's last path segment, or an empty string.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
            ?: uri.lastPathSegment.orEmpty()
        // The whole document is read into memory; a null stream throws with the resolved name in
        // the message.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw MusicServerException("Could not read $name")
        return name to bytes
    }

    /**
     * Single-entry cache of the last library and the composite built for it; a different library
     * replaces it.
     */
    private var cached: Pair<MusicLibrary, MusicSource>? = null

    /** Composed source for the current library; null if nothing is configured. */
    fun sourceFor(library: MusicLibrary): MusicSource? {
        if (library.isEmpty()) return null
        // Equality with the cached MusicLibrary returns the same source instance instead of
        // rebuilding clients.
        cached?.let { (lib, source) -> if (lib == library) return source }
        val sources = mutableListOf<Pair<String, MusicSource>>()
        library.server?.let { server ->
            sources += SERVER_KEY to when (server.type) {
                MusicServerType.SUBSONIC -> SubsonicSource(http, server)
                MusicServerType.JELLYFIN -> JellyfinMusicSource(http, server)
            }
        }
        library.addons.forEach { addon ->
            val key = addon.id.ifBlank { addon.baseUrl }
            // Only the protocol value "eclipse" selects EclipseAddonSource; any other value gets
            // MusicAddonSource.
            sources += key to if (addon.protocol == "eclipse") {
                EclipseAddonSource(http, addon)
            } else {
                MusicAddonSource(http, addon)
            }
        }
        // Charts come last and are fed the profile's taste on demand.
        sources += "charts" to ChartsSource(
            http, library.language, context.cacheDir,
            deviceCountry = DeviceCountry.detect(context),
            taste = { taste.first() },
        )
        // The key list is parallel to the source list, in order server, add-ons as stored, then
        // charts.
        return CompositeMusicSource(
            sources.map { it.second },
            keys = sources.map { it.first },
        ).also { cached = library to it }
    }

    /**
     * Builds from a snapshot of the current library, going through the same cache.
     */
    suspend fun currentSource(): MusicSource? = sourceFor(library.first())

    suspend fun connect(
        type: MusicServerType,
        url: String,
        username: String,
        password: String,
    ): MusicServerConfig {
        val base = normalizeServerUrl(url)
        // A blank normalized address is rejected before any network call.
        if (base.isEmpty()) throw MusicServerException("Enter the server address")
        val config = when (type) {
            MusicServerType.SUBSONIC -> {
                // The config keeps the derived token and salt, not the password, and ping must
                // succeed before the config is returned and saved.
                val (token, salt) = SubsonicSource.credentials(password)
                val cfg = MusicServerConfig(MusicServerType.SUBSONIC, base, username.trim(), token, salt)
                SubsonicSource(http, cfg).ping()
                cfg
            }
            MusicServerType.JELLYFIN -> {
                // The same per-install device id is reused for every Jellyfin sign-in.
                val deviceId = deviceId()
                val (userId, token) = JellyfinMusicSource.signIn(
                    http, base, username.trim(), password, deviceId,
                )
                MusicServerConfig(
                    MusicServerType.JELLYFIN, base, username.trim(),
                    token = token, userId = userId, deviceId = deviceId,
                )
            }
        }
        // Saving happens only after the server check succeeded and overwrites any previous server.
        context.musicDataStore.edit { it[configKey] = gson.toJson(config) }
        return config
    }

    suspend fun disconnect() {
        // Removing the key makes config emit null, so library and sourceFor drop the server.
        context.musicDataStore.edit { it.remove(configKey) }
    }

    /** Stable per-install id the Jellyfin session is tied to. */
    private suspend fun deviceId(): String {
        val prefs = context.musicDataStore.data.first()
        prefs[deviceIdKey]?.let { return it }
        // Generated once and persisted, so later calls return the stored value.
        val fresh = "arvio-${UUID.randomUUID()}"
        context.musicDataStore.edit { it[deviceIdKey] = fresh }
        return fresh
    }

    companion object {
        /**
         * Key under which the configured server's source is registered in the composite.
         */
        const val SERVER_KEY = "server"
    }
}
