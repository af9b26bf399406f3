/*
 * Keeps each profile's installed Stremio add-ons as a JSON list in the streams DataStore, and
 * turns add-on addresses into manifests, stream lookups, subtitle lookups and playable URLs. Edits
 * of the list run under addonsMutex, so one read-transform-write cannot interleave with another.
 * Stream lookups use an in-memory result cache keyed by profile, title and an add-on revision,
 * backed by a size-capped disk copy that lives for ten minutes. Every add-on fetch updates a
 * per-profile success/failure tally that orders add-ons when several are asked. Playback failures
 * are tallied by host and give a sort penalty, and resolved playback URLs are cached per add-on,
 * URL and info hash.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.reflect.TypeToken
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import com.zenvaria.tv.data.model.AddonManifest
import com.zenvaria.tv.data.model.AddonResource
import com.zenvaria.tv.data.model.CommunityAddon
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.readQualityFilters
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.data.telegram.TelegramSourceResolver
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.AnimeMapper
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URI
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/** Installed add-ons, add-on health and last good playback choices, per profile. */
internal val Context.streamDataStore by preferencesDataStore(name = "streams")

/** The address of the community add-ons list, in the settings DataStore; empty until given. */
val COMMUNITY_ADDONS_URL_KEY = stringPreferencesKey("community_addons_url")

/**
 * Stremio add-ons: installing (also from a link), removing and listing them per profile, fetching
 * their streams and subtitles, and getting a chosen stream ready for playback.
 */
@Singleton
class StreamRepository @Inject constructor(
    @ApplicationContext val context: Context,
    val profileManager: ProfileManager,
    val streamApi: StremioAddonApi,
    private val okHttpClient: OkHttpClient,
    val gson: Gson,
    val animeMapper: AnimeMapper,
    val httpLocalScraperRuntime: HttpLocalScraperRuntime,
    val telegramSourceResolver: TelegramSourceResolver,
    val homeServerRepository: HomeServerRepository,
    val streamIntegrationRepository: StreamIntegrationRepository,
    val iptvRepository: IptvRepository = IptvRepository(context, profileManager)
) {
    // Log tag for every warning and debug line this class writes.
    val TAG = "StreamRepository"

    /** Bound of the ranged request that follows a playback URL's redirects. */
    val STREAM_REDIRECT_RESOLUTION_TIMEOUT_MS = 4_000L
    // Default bound for the home-server lookups of a movie or an episode. A lookup that runs past
    // it gives no files.
    val HOME_SERVER_TIMEOUT_MS = 8_000L

    // Serializes updateAddons and refreshInstalledAddons. Each of them reads the stored list,
    // changes it and writes it back. Without the lock, two edits could read the same list and the
    // later write would drop the earlier change.
    private val addonsMutex = Mutex()

    /** Cached results of [resolveStreamForPlayback], by [resolvedStreamCacheKey]. */
    val resolvedStreamCache = ConcurrentHashMap<String, CachedResolvedStream>()

    /** Health of each add-on for the loaded profile, by add-on id. */
    private val addonHealth = ConcurrentHashMap<String, AddonRuntimeHealth>()
    // The profile whose tallies addonHealth holds right now; null until the first load.
    // ensureAddonHealthLoaded compares it with the active profile to decide whether to reload.
    // recordAddonFetchOutcome stores the map under it.
    private var addonHealthProfile: String? = null

    /** Playback outcomes by host. */
    private val playbackHosts = ConcurrentHashMap<String, PlaybackHostHealth>()

    // A resolved playable stream, with the wall-clock time in milliseconds at which it was cached.
    data class CachedResolvedStream(val stream: StreamSource, val cachedAtMs: Long)

    /** Fetch outcomes of one add-on; a fast, reliable add-on is asked first. */
    data class AddonRuntimeHealth(
        val successes: Int = 0,
        val failures: Int = 0,
        val lastElapsedMs: Long = 0L
    )

    /** The add-on, source name and binge group that last played for a title or episode. */
    data class LastGoodPlaybackPreference(
        val addonId: String,
        val sourceName: String,
        val bingeGroup: String?
    )

    // Mutable tallies of one host. Every member shown here reads and writes them inside
    // synchronized on the instance, because several playback attempts may touch one host at once.
    private class PlaybackHostHealth {
        // Distinct playbackSourceKey values that failed on this host. Retrying one broken file
        // raises failures but adds nothing here, so the number of different bad files stays
        // separate from the raw count.
        val failedSources: MutableSet<String> = ConcurrentHashMap.newKeySet()
        var failures = 0
        var successes = 0
    }

    // ---------------------------------------------------------------------------------------
    // Installed add-ons
    // ---------------------------------------------------------------------------------------

    private fun addonsKey(profileId: String): Preferences.Key<String> =
        stringPreferencesKey("profile_${profileId}_addons")

    // A JSON map from add-on id to AddonChange for this profile. updateAddons merges new entries
    // into it rather than replacing it, so the record of earlier edits survives.
    private fun addonChangesKey(profileId: String): Preferences.Key<String> =
        stringPreferencesKey("profile_${profileId}_addon_changes")

    // Not per profile. In the code shown it is only read, as the fallback in
    // readSharedOrLegacyAddons.
    private val legacyAddonsKey = stringPreferencesKey("installed_addons")

    /** The active profile's add-ons in the user's order. */
    fun getInstalledAddons(): Flow<List<Addon>> =
        StreamRepositorySpecialInlinedMapClosure(context.streamDataStore.data, this)

    /**
     * The profile's stored list, else the list stored before add-ons were kept per profile;
     * null when neither is stored.
     */
    fun readSharedOrLegacyAddons(preferences: Preferences): List<Addon>? {
        // The profile's own key wins. The legacy key is consulted only when the profile has
        // nothing stored, so a profile that stored an empty list ("[]") does not fall back to the
        // legacy list.
        val raw = preferences[addonsKey(profileManager.getProfileIdSync())]
            ?: preferences[legacyAddonsKey]
            ?: return null
        // Corrupt or mismatched JSON yields null, the same as nothing stored, instead of throwing
        // inside the flow that reads it.
        return runCatching { gson.fromJson(raw, Array<Addon>::class.java)?.toList() }.getOrNull()
    }

    /** A new profile starts with no add-ons; the user installs them. */
    fun getDefaultAddonList(): List<Addon> = emptyList()

    /** Keeps a single OpenSubtitles add-on, at the place of its first copy. */
    fun enforceOpenSubtitles(addons: List<Addon>): List<Addon> {
        // Set by the first OpenSubtitles match; later matches are then dropped. Example: [a,
        // opensubtitles1, b, opensubtitles2] gives [a, opensubtitles1, b]. The match is a
        // case-insensitive substring of the id.
        var seen = false
        return addons.filter { addon ->
            if (!addon.id.contains("opensubtitles", ignoreCase = true)) return@filter true
            // also hands back the old value of seen before setting it. So the first match gives
            // !false (kept) and every later one gives !true (dropped).
            !seen.also { seen = true }
        }
    }

    /** The add-on with its name trimmed, or its id when it has no name. */
    fun sanitizeAddonDisplayName(addon: Addon): Addon {
        // The cast lets a null name reach orEmpty. A null, empty or all-space name gives the id:
        // name "  " with id x becomes x.
        val name = (addon.name as String?).orEmpty().trim()
        return addon.copy(name = name.ifBlank { addon.id })
    }

    /**
     * Rewrites the active profile's list with [transform]. [touchedAddonIds] and [removedIds]
     * are recorded as changes; [forceEnableAddonIds] are set up anew, so their change time is
     * refreshed too.
     */
    suspend fun updateAddons(
        forceEnableAddonIds: Set<String> = emptySet(),
        touchedAddonIds: Set<String> = emptySet(),
        removedIds: Set<String> = emptySet(),
        transform: (List<Addon>) -> List<Addon>
    ) {
        // Held across the read, the transform and both writes, so two updates cannot start from
        // the same list.
        addonsMutex.withLock {
            // Read once, so the list and the change log below are both written under this one id.
            val profileId = profileManager.getProfileIdSync()
            // first() takes one snapshot of the stored list. The transform works on it, and its
            // result replaces the stored list whole.
            val current = getInstalledAddons().first()
            val updated = transform(current)
            // One timestamp for every change entry this edit writes.
            val now = System.currentTimeMillis()
            context.streamDataStore.edit { preferences ->
                preferences[addonsKey(profileId)] = gson.toJson(updated)
                // Entries already stored are kept, and only the ids of this edit get new entries.
                // Missing or unreadable data starts from an empty map.
                val changes = readAddonChanges(preferences[addonChangesKey(profileId)]).toMutableMap()
                (touchedAddonIds + forceEnableAddonIds).forEach { changes[it] = AddonChange(now) }
                // Written after the touched ids, so an id that is in both sets ends up marked
                // removed.
                removedIds.forEach { changes[it] = AddonChange(now, removed = true) }
                preferences[addonChangesKey(profileId)] = gson.toJson(changes)
            }
        }
    }

    private fun readAddonChanges(raw: String?): Map<String, AddonChange> {
        // Null, empty or blank input gives an empty map without parsing.
        if (raw.isNullOrBlank()) return emptyMap()
        // Malformed JSON also gives an empty map, and the caller then stores only the entries of
        // its own edit.
        return runCatching {
            gson.fromJson<Map<String, AddonChange>>(raw, StreamRepositoryReadAddonChangesTypeClosure1x1().type)
        }.getOrNull().orEmpty()
    }

    /**
     * The address an add-on link stands for, normalized: `stremio://` becomes `https://` and
     * the manifest file name is dropped.
     */
    fun resolveAddonInstallUrl(raw: String): String = normalizeAddonInputUrl(raw).orEmpty()

    /**
     * An add-on address as a comparable base URL (lower-case scheme and host, no
     * `/manifest.json`, no trailing slash), or null when it is no http(s) address.
     */
    fun normalizeAddonInputUrl(url: String): String? {
        // Only the ends are trimmed. Inner spaces make URI parsing fail below, which yields null.
        var value = url.trim()
        if (value.isEmpty()) return null
        if (value.startsWith("stremio://", ignoreCase = true)) {
            value = "https://" + value.substring("stremio://".length)
        }
        // A string that URI rejects (bad escapes, spaces) gives null instead of throwing.
        val uri = runCatching { URI(value) }.getOrNull() ?: return null
        // No default scheme is added. A bare <host>/path has no scheme and is rejected.
        val scheme = uri.scheme?.lowercase(Locale.US) ?: return null
        if (scheme != "http" && scheme != "https") return null
        // A host is required. A URI that parses but whose authority is not a host has a null host
        // and is rejected here.
        val host = uri.host?.lowercase(Locale.US)?.takeIf { it.isNotBlank() } ?: return null
        // URI reports -1 when no port is given. A port that is given is kept even if it is the
        // scheme's default, so :443 and no port do not compare equal.
        val port = if (uri.port >= 0) ":${uri.port}" else ""
        // rawPath keeps percent-escapes as written. Slashes are trimmed on both sides of the
        // suffix, so /c/manifest.json/ and /c/ both become /c. The suffix match is case-sensitive,
        // so /Manifest.json stays.
        val path = uri.rawPath.orEmpty().trimEnd('/').removeSuffix("/manifest.json").trimEnd('/')
        // The query stays part of the normalized form. Two addresses that differ only in their
        // query normalize differently.
        val query = uri.rawQuery?.let { "?$it" }.orEmpty()
        return "$scheme://$host$port$path$query"
    }

    /** Fetches the add-on's manifest from [url] and installs it. */
    suspend fun addCustomAddon(url: String): Result<Addon> {
        // Input that does not normalize fails with IllegalArgumentException before any network
        // call.
        val base = normalizeAddonInputUrl(url)
            ?: return Result.failure(IllegalArgumentException("Invalid add-on URL: $url"))
        return try {
            // The add-on keeps the normalized base as its url. Its manifest is fetched at base
            // plus /manifest.json.
            val addon = fetchAddon(base)
            installPreparedAddon(addon)
            Result.success(addon)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's scope stops. Every other error becomes a
            // failed Result.
            throw e
        } catch (e: Exception) {
            // Only the part before the query is logged.
            Log.w(TAG, "addCustomAddon failed url=${sanitizeLogUrl(base)}", e)
            Result.failure(e)
        }
    }

    /** Fetches the add-on's manifest from [url] without installing it. */
    suspend fun prepareCustomAddon(url: String): Result<Addon> {
        val base = normalizeAddonInputUrl(url)
            ?: return Result.failure(IllegalArgumentException("Invalid add-on URL: $url"))
        return try {
            // The same fetch as addCustomAddon. Nothing is written, so the caller can show the
            // add-on before installPreparedAddon stores it.
            Result.success(fetchAddon(base))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Installs each of [urls] that is not installed yet; installed ones are returned as they are. */
    suspend fun ensureCustomAddons(urls: List<String>): List<Result<Addon>> =
        coroutineScope { StreamRepositoryEnsureCustomAddonsClosure2(urls, this@StreamRepository)(this) }

    /** Removes the installed add-ons with any of [urls]; true when one was removed. */
    suspend fun removeCustomAddonsByUrl(urls: List<String>): Boolean =
        coroutineScope { StreamRepositoryRemoveCustomAddonsByUrlClosure2(urls, this@StreamRepository)(this) }

    /** The manifests last read for the installed add-ons, by add-on address, and when they were read. */
    val addonManifestCacheKey = stringPreferencesKey("addon_manifest_cache")
    // These cache keys have no profile id in them, so every profile on the device shares them.
    val addonManifestVersionCodeKey = intPreferencesKey("addon_manifest_version_code")
    val addonManifestsRefreshedAtKey = longPreferencesKey("addon_manifests_refreshed_at")

    // Returns a mutable copy, so callers can add or replace entries before writing it back. A
    // missing or malformed value gives an empty map.
    fun readManifestCacheMap(preferences: Preferences): MutableMap<String, AddonManifestCacheEntry> {
        val raw = preferences[addonManifestCacheKey] ?: return mutableMapOf()
        return runCatching {
            // The anonymous TypeToken keeps the generic Map type at runtime, so Gson builds
            // AddonManifestCacheEntry values rather than plain maps.
            gson.fromJson<Map<String, AddonManifestCacheEntry>>(raw, object : TypeToken<Map<String, AddonManifestCacheEntry>>() {}.type)
        }.getOrNull().orEmpty().toMutableMap()
    }

    /**
     * Reads every installed add-on's manifest again; an add-on whose manifest answers takes its
     * name, version and manifest, one that fails keeps what it had. The profile's stored stream
     * results, found with the old manifests, are dropped. Returns the add-ons refreshed.
     */
    suspend fun refreshInstalledAddons(): List<Addon> = addonsMutex.withLock { refreshInstalledAddonsLocked() }

    // Must run under addonsMutex, as refreshInstalledAddons does. Otherwise it could interleave
    // with updateAddons on the same list.
    private suspend fun refreshInstalledAddonsLocked(): List<Addon> {
        val profileId = profileManager.getProfileIdSync()
        val current = getInstalledAddons().first()
        // One timestamp for the metadataUpdatedAt of every refreshed add-on and for the
        // stored-results edit below.
        val now = System.currentTimeMillis()
        // All manifests are fetched at once, and coroutineScope waits for them all. runCatching
        // turns each failure into null, so one add-on that fails does not cancel the others.
        val fresh = coroutineScope {
            current.map { addon ->
                async {
                    // An add-on without an address cannot be refreshed. It yields null, the same
                    // as a failed fetch.
                    val url = addon.url ?: return@async null
                    runCatching { fetchAddon(url) }.getOrNull()?.let {
                        // Only the name, version, manifest and metadata time change. The id, url,
                        // isEnabled and every other field stay as stored.
                        addon.copy(name = it.name, version = it.version, manifest = it.manifest, metadataUpdatedAt = now)
                    }
                }
            }.awaitAll()
        }
        // fresh matches current index for index, and a null marks an add-on that keeps its old
        // data.
        val updatedAddons = fresh.filterNotNull()
        context.streamDataStore.edit { preferences ->
            preferences[addonsKey(profileId)] = gson.toJson(current.zip(fresh) { old, new -> new ?: old })
            // Runs inside the same DataStore edit as the list write, so the new list and the
            // change to the stored results are committed together.
            StreamRepositoryRefreshInstalledAddonsLockedClosure5x1(persistedStreamResultsKey(profileId), this, updatedAddons, now)(preferences)
        }
        // The in-memory results were also found with the old manifests. The map is cleared under
        // its own lock, which every user of streamResultCache takes.
        synchronized(streamResultCache) { streamResultCache.clear() }
        return updatedAddons
    }

    /** Installs [addon] in place of the installed add-ons with [replaceAddonIds]. */
    suspend fun installPreparedAddon(addon: Addon, replaceAddonIds: Set<String> = emptySet()) {
        // coroutineScope keeps this call suspended until every coroutine the install starts has
        // finished.
        coroutineScope { StreamRepositoryInstallPreparedAddonClosure2(addon, replaceAddonIds, this@StreamRepository)(this) }
    }

    /**
     * The community add-ons list: a JSON array at the [COMMUNITY_ADDONS_URL_KEY] setting's address,
     * each entry with `name`, `description`, `transportUrl` (its manifest address), `manifestId`,
     * `types` and `configureUrl`; an entry without a manifest address is left out. With no address
     * set the list is empty; a failed fetch throws.
     */
    suspend fun getCommunityAddons(): List<CommunityAddon> = withContext(Dispatchers.IO) {
        // Read from the settings store on each call. A missing or blank address returns an empty
        // list without any request.
        val url = context.settingsDataStore.data.first()[COMMUNITY_ADDONS_URL_KEY]?.trim()
            ?.takeIf { it.isNotBlank() } ?: return@withContext emptyList()
        // execute() blocks, so this runs on Dispatchers.IO; use closes the response on every path.
        val json = okHttpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code} for the community add-ons")
            // An empty body parses to null and gives an empty array. A body that is not a JSON
            // array throws.
            gson.fromJson(response.body?.string().orEmpty(), JsonArray::class.java) ?: JsonArray()
        }
        json.mapNotNull { element ->
            val entry = element as? JsonObject ?: return@mapNotNull null
            val transportUrl = entry.string("transportUrl")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            CommunityAddon(
                name = entry.string("name").orEmpty(),
                description = entry.string("description").orEmpty(),
                transportUrl = transportUrl,
                manifestId = entry.string("manifestId").orEmpty(),
                types = entry.stringList("types").orEmpty(),
                configureUrl = entry.string("configureUrl")?.takeIf { it.isNotBlank() }
            )
        }
    }

    // Throws on an HTTP error, an empty body or a manifest without an id. addCustomAddon and
    // prepareCustomAddon turn that into a failed Result, and the refresh turns it into null.
    private suspend fun fetchAddon(base: String): Addon = withContext(Dispatchers.IO) {
        val (cleanBase, query) = getAddonBaseUrl(base)
        // The query goes back after the file name: <b>/c?k=1 is fetched as
        // <b>/c/manifest.json?k=1.
        val manifestUrl = "$cleanBase/manifest.json" + query?.let { "?$it" }.orEmpty()
        val request = Request.Builder().url(manifestUrl).get().build()
        val json = okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code} for manifest")
            gson.fromJson(response.body?.string().orEmpty(), JsonObject::class.java)
                ?: error("Empty manifest")
        }
        // The id is the only required field. The name defaults to empty, and the version may stay
        // null.
        val id = json.string("id") ?: error("Manifest has no id")
        // url keeps the address exactly as passed to this call, while transportUrl holds the full
        // manifest address built from it.
        Addon(
            id = id,
            name = json.string("name").orEmpty(),
            version = json.string("version"),
            url = base,
            transportUrl = manifestUrl,
            manifest = parseManifest(json),
            metadataUpdatedAt = System.currentTimeMillis()
        )
    }

    // A resource entry may be a bare name or an object. A bare name takes the top-level idPrefixes
    // and types. An object's own lists replace those, each list on its own.
    private fun parseManifest(json: JsonObject): AddonManifest {
        val topPrefixes = json.stringList("idPrefixes")
        val topTypes = json.stringList("types")
        val resources = (json.get("resources") as? JsonArray)?.mapNotNull { element ->
            when {
                element.isJsonPrimitive -> AddonResource(element.asString, topPrefixes, topTypes)
                element.isJsonObject -> {
                    val obj = element.asJsonObject
                    // An object resource without a name is dropped.
                    val name = obj.string("name") ?: return@mapNotNull null
                    AddonResource(name, obj.stringList("idPrefixes") ?: topPrefixes, obj.stringList("types") ?: topTypes)
                }
                else -> null
            }
        }.orEmpty()
        // Each catalog is parsed on its own, so a malformed entry drops only itself.
        val catalogs = (json.get("catalogs") as? JsonArray)?.mapNotNull { element ->
            runCatching { gson.fromJson(element, AddonCatalog::class.java) }.getOrNull()
        }.orEmpty()
        // Only a primitive that reads as true counts: the boolean true or the string "true". A
        // missing field, any other value or a non-primitive gives false.
        val configurable = (json.get("behaviorHints") as? JsonObject)?.get("configurable")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
        return AddonManifest(id = json.string("id"), resources = resources, idPrefixes = topPrefixes, catalogs = catalogs, types = topTypes, configurable = configurable)
    }

    // Any primitive, number or boolean included, is read as its text. JSON null, objects and
    // arrays give null.
    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    // Non-primitive elements are skipped. A missing or non-array field gives null, which callers
    // read as "not declared" rather than as an empty list.
    private fun JsonObject.stringList(name: String): List<String>? =
        (get(name) as? JsonArray)?.mapNotNull { e: JsonElement -> e.takeIf { it.isJsonPrimitive }?.asString }

    // ---------------------------------------------------------------------------------------
    // Streams
    // ---------------------------------------------------------------------------------------

    /**
     * Splits an add-on address into its base URL (without `/manifest.json`) and its query
     * string, if any.
     */
    fun getAddonBaseUrl(url: String): Pair<String, String?> {
        // Unlike normalizeAddonInputUrl, case, scheme and host are left as they are.
        val trimmed = url.trim()
        // With no '?', substringAfter gives "", which becomes null. A '?' with nothing after it
        // also gives null.
        val query = trimmed.substringAfter('?', "").takeIf { it.isNotBlank() }
        // Example: <b>/c/manifest.json?k=1 gives (<b>/c, k=1). The suffix match is case-sensitive.
        val base = trimmed.substringBefore('?').trimEnd('/').removeSuffix("/manifest.json").trimEnd('/')
        return base to query
    }

    /** Whether the add-on's manifest offers [resource] for ids like [id]. */
    private fun addonServes(addon: Addon, resource: String, id: String): Boolean {
        // An add-on without a manifest is assumed to serve everything.
        val manifest = addon.manifest ?: return true
        // With a manifest, the resource must be listed by its exact name.
        val entry = manifest.resources.firstOrNull { it.name == resource } ?: return false
        // Prefixes come from the resource, else from the manifest. If neither declares any, every
        // id is accepted.
        val prefixes = entry.idPrefixes ?: manifest.idPrefixes ?: return true
        // An empty list also accepts every id. Example: prefixes [tt] accept tt123 but not
        // kitsu:1. The match is case-sensitive.
        return prefixes.isEmpty() || prefixes.any { id.startsWith(it) }
    }

    /** Streams of one add-on for a movie; an add-on that has none or fails gives an empty list. */
    suspend fun fetchMovieStreamsFromAddon(
        addon: Addon,
        imdbId: String,
        title: String? = null,
        year: Int? = null,
        nativeType: String? = null
    ): List<StreamSource> {
        // An add-on without an address gives nothing, and no health outcome is recorded.
        val baseUrl = addon.url ?: return emptyList()
        // Checked before any request. An add-on skipped here does not count as a failure.
        if (!addonServes(addon, "stream", imdbId)) return emptyList()
        val startedAt = System.currentTimeMillis()
        val (cleanBase, query) = getAddonBaseUrl(baseUrl)
        // A blank or missing nativeType falls back to movie. Any other value goes into the path as
        // given.
        val type = nativeType?.takeIf { it.isNotBlank() } ?: "movie"
        // Both segments are URL-encoded, so an id with ':' or spaces stays one segment. Example:
        // <b>/stream/movie/tt1.json?k=1.
        val url = "$cleanBase/stream/${encodePathSegment(type)}/${encodePathSegment(imdbId)}.json" +
            query?.let { "?$it" }.orEmpty()
        return try {
            val response = streamApi.getAddonStreams(url)
            val processed = processStreams(response.streams.orEmpty(), addon)
            // An answer with no usable streams counts as a failure for health, just like an error.
            // Add-ons that rarely have streams therefore sort lower.
            recordAddonFetchOutcome(addon.id, processed.isNotEmpty(), System.currentTimeMillis() - startedAt)
            processed
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Timed from startedAt, so the failure records how long the add-on took before it
            // failed.
            recordAddonFetchOutcome(addon.id, false, System.currentTimeMillis() - startedAt)
            Log.w(TAG, "[StreamFetch][Movie] failure addon=${addon.id} url=${sanitizeLogUrl(url)}", e)
            emptyList()
        }
    }

    /**
     * Tags each stream with its add-on and drops the ones with neither a URL nor an info hash; the
     * file size its hints give is kept in bytes and as a size label.
     */
    fun processStreams(streams: List<StreamSource>, addon: Addon): List<StreamSource> =
        streams
            .filter { !it.url.isNullOrBlank() || !it.infoHash.isNullOrBlank() }
            .map { stream ->
                stream.copy(
                    source = (stream.source as String?)?.takeIf { it.isNotBlank() } ?: addon.name,
                    addonId = addon.id,
                    quality = (stream.quality as String?).orEmpty(),
                    size = stream.behaviorHints?.videoSize?.let { bytes ->
                        if (bytes >= 1L shl 30) String.format(Locale.US, "%.1f GB", bytes / (1L shl 30).toDouble())
                        else String.format(Locale.US, "%.0f MB", bytes / (1L shl 20).toDouble())
                    }.orEmpty(),
                    sizeBytes = stream.behaviorHints?.videoSize
                )
            }

    /** How long an anime id lookup may take; longer for add-ons that serve anime ids. */
    val ANIME_ID_LOOKUP_TIMEOUT_MS = 2_500L
    // The longer bound, used for add-ons that serve anime ids (see isNativeAnimeAddon).
    val NATIVE_ANIME_ID_LOOKUP_TIMEOUT_MS = 6_000L

    /** How long one stream request to an add-on may take, by kind of add-on. */
    val ADDON_SINGLE_STREAM_REQUEST_TIMEOUT_MS = 10_000L
    // Aggregator add-ons (see usesSlowAggregatorTimeout) get twice the plain ten seconds.
    val ADDON_AGGREGATOR_SINGLE_STREAM_REQUEST_TIMEOUT_MS = 20_000L
    val ADDON_NATIVE_ANIME_SINGLE_STREAM_REQUEST_TIMEOUT_MS = 15_000L
    // The longest bound, thirty seconds.
    val ADDON_EXTENDED_SINGLE_STREAM_REQUEST_TIMEOUT_MS = 30_000L

    /**
     * Streams of one add-on for an episode: its own episode id when it serves its own meta, else
     * the IMDb, anime (Kitsu) and TMDB episode ids it takes, then the air-date id; scraper add-ons
     * run in the app.
     */
    suspend fun fetchEpisodeStreamsFromAddon(
        addon: Addon,
        imdbId: String,
        season: Int,
        episode: Int,
        tmdbId: Int? = null,
        tvdbId: Int? = null,
        genreIds: List<Int>? = null,
        originalLanguage: String? = null,
        title: String? = null,
        animeQueryOverride: String? = null,
        airDate: String? = null,
        nativeType: String? = null,
        extendedTimeout: Boolean = false
    ): List<StreamSource> = coroutineScope {
        // Null genre ids and language are passed on as empty values, and a blank or missing
        // nativeType as series. startedAt is taken here, before the lookup begins.
        StreamRepositoryFetchEpisodeStreamsFromAddonClosure2(
            repository = this@StreamRepository,
            addon = addon,
            imdbId = imdbId,
            season = season,
            episode = episode,
            tmdbId = tmdbId,
            title = title,
            startedAt = System.currentTimeMillis(),
            genreIds = genreIds.orEmpty(),
            originalLanguage = originalLanguage.orEmpty(),
            nativeAnimeAddonHint = isNativeAnimeAddon(addon),
            animeQueryOverride = animeQueryOverride,
            nativeType = nativeType?.takeIf { it.isNotBlank() } ?: "series",
            airDate = airDate,
            tvdbId = tvdbId,
            extendedTimeout = extendedTimeout
        )(this)
    }

    /** One add-on's streams for a movie or an episode within [timeoutMs]; none on failure. */
    suspend fun resolveAddonStreams(
        addon: Addon,
        mediaType: MediaType,
        imdbId: String,
        title: String,
        year: Int?,
        nativeType: String?,
        season: Int?,
        episode: Int?,
        tmdbId: Int?,
        tvdbId: Int?,
        genreIds: List<Int>?,
        originalLanguage: String?,
        animeQueryOverride: String?,
        airDate: String?,
        timeoutMs: Long
    ): List<StreamSource> = coroutineScope {
        StreamRepositoryResolveAddonStreamsClosure2(
            timeoutMs, mediaType, this@StreamRepository, addon, imdbId, title, year, nativeType, season, episode,
            tmdbId, tvdbId, genreIds, originalLanguage, animeQueryOverride, airDate
        )(this)
    }

    /** An add-on that serves anime ids or an anime type. */
    private fun isNativeAnimeAddon(addon: Addon): Boolean =
        addonSupportsIdFamily(addon, "kitsu") ||
            addon.manifest?.types.orEmpty().any { it.equals("anime", ignoreCase = true) }

    /** The content types the add-on's manifest declares. */
    fun nativeContainerTypes(addon: Addon): List<String> =
        addon.manifest?.types.orEmpty().filter { it.isNotBlank() }

    /** Whether the add-on's stream resource names ids of [family] ("kitsu", "tmdb" ...) among its prefixes. */
    fun addonSupportsIdFamily(addon: Addon, family: String): Boolean {
        // Stricter than addonServes: no manifest, or no stream resource, means false.
        val manifest = addon.manifest ?: return false
        val stream = manifest.resources.firstOrNull { it.name == "stream" } ?: return false
        // Prefixes come from the stream resource, else from the manifest, and none declared means
        // false. The match ignores case: family kitsu matches a kitsu: prefix.
        return (stream.idPrefixes ?: manifest.idPrefixes).orEmpty()
            .any { it.startsWith(family, ignoreCase = true) }
    }

    /** Whether the add-on serves streams of [type] for ids like [id]. */
    fun addonSupportsStreamRequest(addon: Addon, type: String, id: String): Boolean {
        // The id check comes first, so a declared type alone does not let an add-on through.
        if (!addonServes(addon, "stream", id)) return false
        val manifest = addon.manifest ?: return true
        // Types come from the stream resource, else from the manifest. No list at all accepts any
        // type.
        val types = manifest.resources.firstOrNull { it.name == "stream" }?.types ?: manifest.types
        // The type match ignores case: Movie matches movie.
        return types == null || types.any { it.equals(type, ignoreCase = true) }
    }

    /** The meta of [id] from the installed add-on [addonId] (`<base>/meta/<type>/<id>.json`). */
    suspend fun getAddonMeta(addonId: String, type: String, id: String): StremioMetaPreview? {
        // Only installed add-ons are asked; an unknown id or an add-on without an address gives
        // null.
        val addon = getInstalledAddons().first().firstOrNull { it.id == addonId } ?: return null
        val (cleanBase, query) = getAddonBaseUrl(addon.url ?: return null)
        val url = "$cleanBase/meta/${encodePathSegment(type)}/${encodePathSegment(id)}.json" +
            query?.let { "?$it" }.orEmpty()
        return try {
            withContext(Dispatchers.IO) {
                okHttpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    val json = gson.fromJson(response.body?.string().orEmpty(), JsonObject::class.java)
                    // The meta is read from the answer's "meta" field. A missing or non-object
                    // field gives null.
                    json?.get("meta")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, StremioMetaPreview::class.java) }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Logs the address without its query and only the short error text, then gives null
            // like a missing meta.
            Log.w(TAG, "meta failed addon=$addonId url=${sanitizeLogUrl(url)} error=${toShortLogMessage(e)}")
            null
        }
    }

    /**
     * Streams an add-on sends with neither a URL nor an info hash carry a message for the user
     * (set up the add-on, sign in ...): they go to the notice sink of the running lookup, if any.
     */
    suspend fun recordAddonNotices(streams: List<StreamSource>?, addon: Addon) {
        // The sink is looked up as a coroutine-context element, so only lookups that put one in
        // their context collect notices. Without one, this call does nothing.
        val sink = currentCoroutineContext()[AddonNoticeSink] ?: return
        streams.orEmpty()
            .filter { it.url.isNullOrBlank() && it.infoHash.isNullOrBlank() }
            .mapNotNull { (it.source as String?)?.trim()?.takeIf { text -> text.isNotBlank() } }
            .forEach { sink.add("${addon.name.ifBlank { addon.id }}: $it") }
    }

    /** The exception's kind and the start of its message, for one-line logs. */
    fun toShortLogMessage(e: Throwable): String =
        "${e.javaClass.simpleName}: ${e.message.orEmpty().take(160)}"

    /** Lookups that run on after their caller until the flow they feed is closed. */
    val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val EPISODE_STREAM_CACHE_TYPE = "episode"
    val MOVIE_STREAM_CACHE_TYPE = "movie"

    /** How long a title's stream result is reused. */
    private val STREAM_RESULT_TTL_MS = 10 * 60_000L

    /** A stream result and when it was found. */
    data class CachedStreamResult(val result: StreamResult, val timestamp: Long)

    /** Stream results by [streamCacheKey]; callers hold its lock. */
    val streamResultCache = HashMap<String, CachedStreamResult>()

    // Null parts become empty fields joined by '|'. Example: profile p, type movie, id tt1, no
    // season, episode or override, and revision abc give p|movie|tt1||||abc.
    fun streamCacheKey(
        profileId: String,
        type: String,
        id: String,
        season: Int?,
        episode: Int?,
        queryOverride: String?,
        sourceRevision: String
    ): String = listOf(profileId, type, id, season, episode, queryOverride, sourceRevision).joinToString("|") { it?.toString().orEmpty() }

    // Fresh for under ten minutes: an entry 599999 ms old is fresh, and one 600000 ms old is not.
    fun isStreamCacheFresh(entry: CachedStreamResult): Boolean =
        System.currentTimeMillis() - entry.timestamp < STREAM_RESULT_TTL_MS

    /** A stream result as kept on disk, so a title's sources outlive the process for their TTL. */
    data class PersistedStreamResultPayload(val createdAtMs: Long, val streams: List<StreamSource>)

    /** How many stream results a profile keeps on disk; the oldest go first. */
    val MAX_PERSISTED_STREAM_RESULTS = 30

    // One JSON map per profile holds every stored result, keyed by streamCacheKey.
    private fun persistedStreamResultsKey(profileId: String): Preferences.Key<String> =
        stringPreferencesKey("profile_${profileId}_stream_results")

    // Reads the whole map from a DataStore snapshot. A missing or malformed value gives an empty
    // map.
    private suspend fun readPersistedStreamResults(profileId: String): Map<String, PersistedStreamResultPayload> {
        val raw = context.streamDataStore.data.first()[persistedStreamResultsKey(profileId)] ?: return emptyMap()
        return runCatching {
            gson.fromJson<Map<String, PersistedStreamResultPayload>>(
                raw, object : TypeToken<Map<String, PersistedStreamResultPayload>>() {}.type
            )
        }.getOrNull().orEmpty()
    }

    /** The profile's stored result of [cacheKey] while it is fresh. */
    suspend fun loadPersistedStreamResult(profileId: String, cacheKey: String): CachedStreamResult? =
        readPersistedStreamResults(profileId)[cacheKey]
            ?.let { CachedStreamResult(StreamResult(it.streams, emptyList()), it.createdAtMs) }
            ?.takeIf { isStreamCacheFresh(it) }

    /** Stores [entry] under [cacheKey] for the profile, keeping its newest fresh results. */
    suspend fun persistStreamResult(profileId: String, cacheKey: String, entry: CachedStreamResult) {
        val bundleKey = persistedStreamResultsKey(profileId)
        // Adding the pair replaces any entry already stored under cacheKey.
        val all = readPersistedStreamResults(profileId) +
            (cacheKey to PersistedStreamResultPayload(entry.timestamp, entry.result.streams))
        // Expired entries are dropped first. The rest are sorted newest first and cut to
        // MAX_PERSISTED_STREAM_RESULTS, so a 31st fresh result pushes out the oldest.
        val trimmed = all.entries
            .filter { System.currentTimeMillis() - it.value.createdAtMs < STREAM_RESULT_TTL_MS }
            .sortedWith(StreamRepositoryPersistStreamResultInvokeSuspendLambdaInlinedSortedByDescendingClosure1x0x1())
            .take(MAX_PERSISTED_STREAM_RESULTS)
            .associate { it.key to it.value }
        // The trimmed map is written under bundleKey in a single DataStore edit.
        context.streamDataStore.edit { StreamRepositoryPersistStreamResultClosure1x1x1(trimmed, bundleKey, this)(it) }
    }

    /** Changes when the asked add-ons or their setup change, so a result of other add-ons is not reused. */
    fun integrationCacheRevision(addons: List<Addon>): String =
        addons.joinToString(",") { "${it.id}@${it.setupUpdatedAt}" }.hashCode().toString(16)

    /** The profile's add-ons that are switched on. */
    suspend fun installedAddonsForSourceResolution(): List<Addon> =
        getInstalledAddons().first().filter { it.isInstalled && it.isEnabled }

    /** The add-ons that serve streams of an episode of [imdbId] by its IMDb, TMDB or (for anime) Kitsu ids. */
    fun getEpisodeStreamAddons(
        addons: List<Addon>,
        imdbId: String,
        tmdbId: Int?,
        isAnime: Boolean,
        genreIds: List<Int>,
        originalLanguage: String,
        nativeType: String
    ): List<Addon> {
        // Types tried: the native type and series, plus anime for anime. A duplicate type only
        // repeats a check.
        val types = listOf(nativeType, "series") + if (isAnime) listOf("anime") else emptyList()
        // Ids tried: the IMDb id, tmdb:<id> when known, and for anime the bare prefix kitsu:. That
        // prefix passes only add-ons whose prefixes start it (kitsu, kitsu:), or that declare no
        // prefixes or an empty list.
        val ids = listOfNotNull(imdbId, tmdbId?.let { "tmdb:$it" }, if (isAnime) "kitsu:" else null)
        // An add-on needs an address and one type/id pair it accepts. Example: anime tt1 with TMDB
        // 5 tries [tt1, tmdb:5, kitsu:] under each type.
        return addons.filter { addon ->
            !addon.url.isNullOrBlank() && types.any { type -> ids.any { addonSupportsStreamRequest(addon, type, it) } }
        }
    }

    /**
     * An episode's streams from the installed add-ons and Telegram, as a flow of snapshots that
     * grows as each source answers; the last one is final. A fresh result of the same add-ons is
     * given at once.
     */
    fun resolveEpisodeStreamsProgressive(
        imdbId: String?,
        season: Int,
        episode: Int,
        tmdbId: Int? = null,
        tvdbId: Int? = null,
        genreIds: List<Int> = emptyList(),
        originalLanguage: String? = null,
        showTitle: String = "",
        nextRelevantAirDate: String? = null,
        nativeType: String? = null,
        animeQueryOverride: String? = null,
        sequential: Boolean = false,
        forceRefresh: Boolean = false
    ): Flow<ProgressiveStreamResult> = callbackFlow(
        StreamRepositoryResolveEpisodeStreamsProgressiveClosure(
            tmdbId, this, genreIds, originalLanguage, imdbId, nativeType, season, episode, animeQueryOverride,
            sequential, showTitle, forceRefresh, tvdbId, nextRelevantAirDate
        )
    ).buffer(Channel.CONFLATED).map { it.copy(streams = applyQualityRegexFilters(it.streams)) }

    /**
     * [streams] less those whose label (source and quality) matches one of the quality filters the
     * user has switched on in settings; a pattern that is no valid regex filters nothing.
     */
    suspend fun applyQualityRegexFilters(streams: List<StreamSource>): List<StreamSource> {
        // Reread from settings on every call. Each progressive snapshot passes through here, so a
        // change takes effect with the next snapshot.
        val patterns = readQualityFilters(context.settingsDataStore.data.first())
            .filter { it.enabled && it.regexPattern.isNotBlank() }
            .mapNotNull { runCatching { Regex(it.regexPattern, RegexOption.IGNORE_CASE) }.getOrNull() }
        // With no active pattern, the list is returned as it is, and no labels are built.
        if (patterns.isEmpty()) return streams
        return streams.filterNot { stream ->
            val label = "${stream.source} ${stream.quality}"
            patterns.any { it.containsMatchIn(label) }
        }
    }

    /** The add-ons that serve streams of the movie [imdbId] as [nativeType] or "movie". */
    fun getMovieStreamAddons(addons: List<Addon>, imdbId: String, nativeType: String): List<Addon> =
        addons.filter { addon ->
            !addon.url.isNullOrBlank() && listOf(nativeType, "movie").distinct().any { addonSupportsStreamRequest(addon, it, imdbId) }
        }

    /**
     * A movie's streams from the installed add-ons and Telegram, as a flow of snapshots that grows
     * as each source answers; the last one is final. A fresh result of the same add-ons is given
     * at once. Without an id the only snapshot is an empty, final one.
     */
    fun resolveMovieStreamsProgressive(
        imdbId: String?,
        title: String = "",
        year: Int? = null,
        nativeType: String? = null,
        sequential: Boolean = false,
        forceRefresh: Boolean = false
    ): Flow<ProgressiveStreamResult> {
        val id = imdbId?.takeIf { it.isNotBlank() }
            ?: return flowOf(ProgressiveStreamResult(emptyList(), emptyList(), 0, 0, isComplete = true))
        // CONFLATED keeps only the newest snapshot while the collector is busy. Each snapshot
        // holds the streams found so far, so a skipped one is covered by the next, and the last
        // value sent is still delivered.
        return callbackFlow(
            StreamRepositoryResolveMovieStreamsProgressiveClosure(
                id, this, nativeType?.takeIf { it.isNotBlank() } ?: "movie", sequential, title, forceRefresh, year
            )
        ).buffer(Channel.CONFLATED).map { it.copy(streams = applyQualityRegexFilters(it.streams)) }
    }

    val addonRuntimeAggregator = AddonRuntimeAggregator(this)

    /** The cache key of a result of the add-ons alone (no other stream sources) under [cacheKey]. */
    fun addonOnlyCacheKey(cacheKey: String): String = "$cacheKey|addons"

    /**
     * A movie's streams from all the installed add-ons at once, as one result; a fresh result of
     * the same add-ons (in memory or stored) is given without asking them.
     */
    suspend fun resolveMovieStreams(
        imdbId: String,
        title: String = "",
        year: Int? = null,
        nativeType: String? = null,
        forceRefresh: Boolean = false
    ): StreamResult = coroutineScope {
        StreamRepositoryResolveMovieStreamsClosure2(imdbId, this@StreamRepository, nativeType, forceRefresh, title, year)(this)
    }

    /** An episode's streams from all the installed add-ons at once, as for a movie. */
    suspend fun resolveEpisodeStreams(
        imdbId: String,
        season: Int,
        episode: Int,
        tmdbId: Int? = null,
        tvdbId: Int? = null,
        genreIds: List<Int> = emptyList(),
        originalLanguage: String = "",
        title: String = "",
        airDate: String = "",
        nativeType: String = "series",
        animeQueryOverride: String? = null,
        forceRefresh: Boolean = false
    ): StreamResult = coroutineScope {
        StreamRepositoryResolveEpisodeStreamsClosure2(
            tmdbId, this@StreamRepository, genreIds, originalLanguage, imdbId, nativeType, season, episode,
            animeQueryOverride, forceRefresh, tvdbId, title, airDate
        )(this)
    }

    /** One add-on catalog's answer to a search. */
    data class AddonSearchPage(
        val addonId: String,
        val type: String,
        val catalogId: String,
        val metas: List<StremioMetaPreview>
    )

    /**
     * Searches the catalogs of installed add-ons that have their own ids (a meta resource beyond
     * IMDb and TMDB ids) and take a "search" extra; at most four at once, each within [timeoutMs].
     */
    suspend fun searchNativeAddonCatalogs(query: String, timeoutMs: Long = 8_000L): List<AddonSearchPage> =
        coroutineScope { StreamRepositorySearchNativeAddonCatalogsClosure2(query, this@StreamRepository, timeoutMs)(this) }

    /**
     * A movie's files on the home servers enabled for streams ([providerId] alone when given);
     * none once [timeoutMs] runs out.
     */
    suspend fun resolveMovieHomeServerSources(
        imdbId: String?,
        title: String,
        year: Int?,
        tmdbId: Int?,
        timeoutMs: Long = HOME_SERVER_TIMEOUT_MS,
        providerId: String? = null
    ): List<StreamSource> = coroutineScope {
        StreamRepositoryResolveMovieHomeServerSourcesClosure2(timeoutMs, this@StreamRepository, imdbId, title, year, tmdbId, providerId)(this)
    }

    /** An episode's files on the enabled home servers, as for a movie; servers match episodes by the show's IMDb id. */
    suspend fun resolveEpisodeHomeServerSources(
        imdbId: String?,
        showTitle: String,
        season: Int,
        episode: Int,
        showTmdbId: Int?,
        showTvdbId: Int?,
        timeoutMs: Long = HOME_SERVER_TIMEOUT_MS,
        providerId: String? = null
    ): List<StreamSource> {
        // Without the show's IMDb id, no server is asked and the result is empty.
        if (imdbId == null) return emptyList()
        return coroutineScope {
            StreamRepositoryResolveEpisodeHomeServerSourcesClosure2(
                timeoutMs, this@StreamRepository, imdbId, showTitle, season, episode, showTmdbId, showTvdbId, providerId
            )(this)
        }
    }

    /** Telegram sources of a movie or an episode; none when the search fails. */
    suspend fun resolveTelegramStreams(
        mediaType: MediaType,
        title: String,
        year: Int?,
        imdbId: String?,
        season: Int? = null,
        episode: Int? = null
    ): List<StreamSource> = coroutineScope {
        StreamRepositoryResolveTelegramStreamsClosure2x1(mediaType, this@StreamRepository, title, year, imdbId, season, episode)(this)
    }

    /** Runs a Telegram search now, handing partial finds to [onFound]. */
    suspend fun searchTelegramNow(
        mediaType: MediaType,
        title: String,
        year: Int?,
        imdbId: String?,
        season: Int? = null,
        episode: Int? = null,
        onFound: suspend (List<StreamSource>) -> Unit = {}
    ): List<StreamSource> = coroutineScope {
        StreamRepositorySearchTelegramNowClosure2(mediaType, this@StreamRepository, title, year, imdbId, onFound, season, episode)(this)
    }

    /**
     * A movie's files in the IPTV providers' VOD libraries (enabled for streams; [providerId] alone
     * when given), within [timeoutMs]; none when the lookup fails or times out.
     */
    suspend fun resolveMovieVodSources(
        title: String,
        year: Int?,
        imdbId: String?,
        tmdbId: Int?,
        originalTitle: String? = null,
        providerId: String? = null,
        timeoutMs: Long = 30_000L
    ): List<StreamSource> = coroutineScope {
        StreamRepositoryResolveMovieVodSourcesClosure2(timeoutMs, this@StreamRepository, title, year, imdbId, tmdbId, originalTitle, providerId)(this)
    }

    /** An episode's files in the IPTV VOD libraries, as for a movie; what was found when time runs out. */
    suspend fun resolveEpisodeVodSources(
        title: String,
        season: Int,
        episode: Int,
        imdbId: String?,
        tmdbId: Int?,
        originalTitle: String? = null,
        providerId: String? = null,
        timeoutMs: Long = 45_000L
    ): List<StreamSource> = coroutineScope {
        StreamRepositoryResolveEpisodeVodSourcesClosure2(timeoutMs, this@StreamRepository, title, season, episode, imdbId, tmdbId, originalTitle, providerId)(this)
    }

    /** Reads a show's IPTV series info ahead of its episodes' VOD lookups. */
    suspend fun prefetchSeriesVodInfo(imdbId: String?, title: String, tmdbId: Int?, originalTitle: String?) {
        // Suspends the caller until the prefetch finishes, on the IO dispatcher. A null
        // originalTitle is passed as empty.
        withContext(Dispatchers.IO) {
            StreamRepositoryPrefetchSeriesVodInfoClosure2(title, this@StreamRepository, imdbId, tmdbId, originalTitle.orEmpty())(this)
        }
    }

    /** Looks an episode up in the IPTV VOD libraries ahead of its streams. */
    suspend fun prefetchEpisodeVod(imdbId: String?, season: Int, episode: Int, title: String, tmdbId: Int?, originalTitle: String?) {
        // As for the series prefetch: runs on IO, suspends until done, and passes a null
        // originalTitle as empty.
        withContext(Dispatchers.IO) {
            StreamRepositoryPrefetchEpisodeVodClosure2(title, this@StreamRepository, season, episode, imdbId, tmdbId, originalTitle.orEmpty())(this)
        }
    }

    /** Orders [addons] as the user ordered the installed list, ties by health, healthiest first. */
    suspend fun prioritizeStreamingAddons(addons: List<Addon>): List<Addon> {
        // The installed list is read fresh on each call, so a reorder in settings applies to the
        // next lookup.
        val userOrderedIds = getInstalledAddons().first().map { it.id }
        // Sorted by place in the user's list first, then by getAddonHealthBias, higher first.
        // Example: two add-ons at the same place with biases 3 and -1 come in that order.
        return addons.sortedWith(
            StreamRepositoryPrioritizeStreamingAddonsInlinedThenByDescendingClosure(
                StreamRepositoryPrioritizeStreamingAddonsInlinedCompareByClosure(userOrderedIds),
                this
            )
        )
    }

    // ---------------------------------------------------------------------------------------
    // Add-on health
    // ---------------------------------------------------------------------------------------

    fun addonHealthKeyFor(profileId: String): Preferences.Key<String> =
        stringPreferencesKey("profile_${profileId}_addon_health")

    /** Loads the active profile's add-on health once per profile. */
    suspend fun ensureAddonHealthLoaded() {
        // The profile is read first, so the map can be matched against it.
        val profileId = profileManager.getProfileIdSync()
        // Repeat calls for the same profile cost nothing; only a profile switch or the first call
        // reads the store.
        if (addonHealthProfile == profileId) return
        val raw = context.streamDataStore.data.first()[addonHealthKeyFor(profileId)]
        // Missing or malformed data gives an empty map, so the tallies start again from zero.
        val loaded = raw?.let {
            runCatching {
                gson.fromJson<Map<String, AddonRuntimeHealth>>(
                    it,
                    object : com.google.gson.reflect.TypeToken<Map<String, AddonRuntimeHealth>>() {}.type
                )
            }.getOrNull()
        }.orEmpty()
        // The old profile's tallies are removed before the new ones go in, so one profile's counts
        // do not carry over to another.
        addonHealth.clear()
        addonHealth.putAll(loaded)
        // Set last, once the map holds this profile's data.
        addonHealthProfile = profileId
    }

    /** Records one fetch of [addonId] and stores the profile's health. */
    suspend fun recordAddonFetchOutcome(addonId: String, success: Boolean, elapsedMs: Long) {
        // Loads first, so the count lands in the active profile's tallies.
        ensureAddonHealthLoaded()
        // compute updates one key atomically. lastElapsedMs keeps only the latest duration, not an
        // average. Example: {2 successes, 1 failure} plus a success in 300 ms becomes {3, 1, 300}.
        addonHealth.compute(addonId) { _, old ->
            val current = old ?: AddonRuntimeHealth()
            if (success) {
                current.copy(successes = current.successes + 1, lastElapsedMs = elapsedMs)
            } else {
                current.copy(failures = current.failures + 1, lastElapsedMs = elapsedMs)
            }
        }
        val profile = addonHealthProfile ?: return
        // A copy is what gets written, so updates made during the write do not change what is
        // stored.
        val snapshot = LinkedHashMap(addonHealth)
        // Each outcome writes the whole map for the profile, not just the changed entry.
        context.streamDataStore.edit(StreamRepositoryPersistAddonHealthAsyncClosure1x1x1(this, profile, snapshot))
    }

    /** Successes less failures of the add-on; higher sorts first. */
    fun getAddonHealthBias(addonId: String): Int {
        // An add-on with no record scores 0. Five successes and seven failures give -2, which
        // ranks below an add-on with no record.
        val health = addonHealth[addonId] ?: return 0
        return health.successes - health.failures
    }

    // ---------------------------------------------------------------------------------------
    // Subtitles
    // ---------------------------------------------------------------------------------------

    /**
     * Subtitles from every installed add-on that serves them, for the title or episode and, when
     * given, the chosen [stream]'s file. Add-ons still running at [softDeadlineMs] are reported
     * to [onPendingAddons] and left out.
     */
    suspend fun fetchSubtitlesForSelectedStream(
        mediaType: MediaType,
        imdbId: String,
        season: Int?,
        episode: Int?,
        stream: StreamSource?,
        softDeadlineMs: Long? = null,
        onPendingAddons: ((List<String>) -> Unit)? = null
    ): List<Subtitle> = coroutineScope {
        // Every type other than MOVIE is asked as series.
        val type = if (mediaType == MediaType.MOVIE) "movie" else "series"
        // An episode uses imdbId:season:episode, such as tt1:2:5. A missing season or episode
        // falls back to the show's id.
        val contentId = if (mediaType == MediaType.MOVIE || season == null || episode == null) {
            imdbId
        } else {
            "$imdbId:$season:$episode"
        }
        // Enabled add-ons with an address whose manifest declares subtitles for this id. Add-ons
        // without a manifest are included too.
        val addons = getInstalledAddons().first().filter { it.isEnabled && addonServes(it, "subtitles", contentId) && it.url != null }
        // The chosen file's size and hash go into the request, so add-ons can match subtitles to
        // that exact file.
        val videoSize = stream?.sizeBytes
        // All add-ons are asked at once on IO. Each failure becomes an empty list, so one add-on
        // cannot fail the whole call.
        val jobs = addons.map { addon ->
            addon to async(Dispatchers.IO) {
                try {
                    StreamRepositoryFetchSubtitlesForSelectedStreamJobsAttemptClosure2x1x1x2x1(
                        addon, this@StreamRepository, type, contentId, stream?.behaviorHints?.videoHash, videoSize
                    )(this)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "[Subtitles] failure addon=${addon.id}", e)
                    emptyList()
                }
            }
        }
        // With no deadline, the call waits for every add-on however long they take.
        val results = if (softDeadlineMs == null) {
            jobs.map { it.second }.awaitAll()
        } else {
            // The timeout cancels only the wait, not the jobs, because they are children of the
            // outer scope. The ones still running are then named and cancelled.
            withTimeoutOrNull(softDeadlineMs) { jobs.map { it.second }.awaitAll() } ?: run {
                // Reported by add-on name, before any job is cancelled.
                onPendingAddons?.invoke(jobs.filter { !it.second.isCompleted }.map { it.first.name })
                jobs.map { (_, job) ->
                    if (job.isCompleted && !job.isCancelled) job.await() else {
                        job.cancel()
                        emptyList()
                    }
                }
            }
        }
        // A URL offered by several add-ons is kept once; the copy from the add-on earliest in
        // installed order wins.
        results.flatten().distinctBy { it.url }
    }

    /** `<base>/subtitles/<type>/<id>[/videoHash=..&videoSize=..].json[?query]` */
    fun buildSubtitlesUrl(
        baseUrl: String,
        type: String,
        contentId: String,
        query: String?,
        videoHash: String?,
        videoSize: Long?
    ): String {
        // The hash and size go into the path as written, without URL-encoding.
        val extra = buildList {
            videoHash?.takeIf { it.isNotBlank() }?.let { add("videoHash=$it") }
            // A size of zero or less is left out.
            videoSize?.takeIf { it > 0 }?.let { add("videoSize=$it") }
        }.joinToString("&")
        // Example: base <b>, type movie, id tt1, hash abc, size 1000 and query k=1 give
        // <b>/subtitles/movie/tt1/videoHash=abc&videoSize=1000.json?k=1. With neither value, the
        // path ends <b>/subtitles/movie/tt1.json.
        val path = "$baseUrl/subtitles/${encodePathSegment(type)}/${encodePathSegment(contentId)}" +
            (if (extra.isNotEmpty()) "/$extra" else "") + ".json"
        return path + query?.takeIf { it.isNotBlank() }?.let { "?$it" }.orEmpty()
    }

    /** A two-letter language code for [lang] ("eng", "en-US", "English" ...), or "" when unknown. */
    fun normalizeLanguageCode(lang: String?): String {
        // Underscores become dashes, so en_US and en-US read alike. Null or blank input gives "".
        val value = lang?.trim()?.replace('_', '-')?.takeIf { it.isNotBlank() } ?: return ""
        val primary = value.substringBefore('-').lowercase(Locale.US)
        // Any two-letter primary tag is returned lower-cased without checking that it is a real
        // language: xx-YY gives xx.
        if (primary.length == 2) return primary
        // Three letters map to the first installed locale with that ISO 639-2 code, so eng gives
        // en. runCatching skips locales whose three-letter lookup throws, and no match gives "".
        if (primary.length == 3) {
            Locale.getAvailableLocales().firstOrNull {
                runCatching { it.isO3Language }.getOrNull() == primary
            }?.let { return it.language }
            return ""
        }
        // Any other length is read as an English language name and compared, ignoring case, with
        // the whole trimmed value. english gives en, while "English (US)" matches nothing and
        // gives "".
        return Locale.getAvailableLocales().firstOrNull {
            it.getDisplayLanguage(Locale.ENGLISH).equals(value, ignoreCase = true)
        }?.language.orEmpty()
    }

    /** "English", or "English - <label>" when the add-on gives a label of its own. */
    fun buildSubtitleLabel(lang: String, label: String?, addonName: String, id: String?): String {
        // lang is read as a language tag. When the display name is blank, or the tag is und, the
        // tag itself is shown upper-cased, so und gives UND.
        val language = Locale.forLanguageTag(lang).getDisplayLanguage(Locale.ENGLISH)
            .takeIf { it.isNotBlank() && lang != "und" } ?: lang.uppercase(Locale.US)
        // The add-on's label is added only when it tells something new: not blank, not the
        // language name again, and not the subtitle id. For en, label English gives English, and
        // label SDH gives English - SDH.
        val extra = label?.trim()?.takeIf { it.isNotBlank() && !it.equals(language, ignoreCase = true) && it != id }
        return if (extra != null) "$language - $extra" else language
    }

    // ---------------------------------------------------------------------------------------
    // Playback
    // ---------------------------------------------------------------------------------------

    private fun hostOf(stream: StreamSource): String? =
        runCatching { URI(playbackSourceKey(stream.url)).host?.lowercase(Locale.US) }.getOrNull()

    // A stream whose URL yields no host is not counted.
    fun notePlaybackHostSuccess(stream: StreamSource) {
        val host = hostOf(stream) ?: return
        val health = playbackHosts.getOrPut(host) { PlaybackHostHealth() }
        // Synchronized on the host's record, the same lock every other access to it takes.
        synchronized(health) { health.successes++ }
    }

    // The reason only goes to the log. The tallies do not depend on it.
    fun notePlaybackHostFailure(stream: StreamSource, reason: String) {
        val host = hostOf(stream) ?: return
        val health = playbackHosts.getOrPut(host) { PlaybackHostHealth() }
        synchronized(health) {
            // failures counts every failure, while failedSources counts distinct files.
            health.failures++
            health.failedSources += playbackSourceKey(stream.url)
        }
        // Debug log with the host only, not the full URL.
        Log.d(TAG, "[Playback] host failure host=$host reason=$reason")
    }

    /** 1 when the stream's host counts as bad ([isPlaybackHostBad]), else 0; lower sorts first. */
    fun getPlaybackHostHealthPenalty(stream: StreamSource): Int {
        // No host, or no record for the host, means no penalty.
        val host = hostOf(stream) ?: return 0
        val health = playbackHosts[host] ?: return 0
        val bad = synchronized(health) {
            // Whether the host counts as bad depends on the number of distinct failed files, both
            // raw counts, and whether this URL is a per-file resolver link. All of them are read
            // under the host lock.
            isPlaybackHostBad(health.failedSources.size, health.failures, health.successes, isPerFileResolverUrl(stream.url))
        }
        return if (bad) 1 else 0
    }

    /** The URL and the request headers a stream URL carries after `|` as `name=value&...`. */
    private fun splitPlaybackUrl(url: String): Pair<String, Map<String, String>> {
        // Example: <u>|Referer=<r>&User-Agent=X gives <u> with {Referer: <r>, User-Agent: X}.
        // Without '|' the header map is empty.
        val rawUrl = url.substringBefore('|')
        // A value is everything after the first '=', so values may contain '=', and they are not
        // URL-decoded. Pairs without '=' or with an empty name are dropped. A later duplicate name
        // wins.
        val headers = url.substringAfter('|', "").split('&').mapNotNull { pair ->
            val name = pair.substringBefore('=').trim()
            if (name.isEmpty() || !pair.contains('=')) null else name to pair.substringAfter('=')
        }.toMap()
        return rawUrl to headers
    }

    /** Whether a ranged request for the stream is answered with media. */
    suspend fun isHttpStreamReachable(resolved: StreamSource): Boolean {
        // No URL means false, with no request and no failure recorded.
        val (rawUrl, headers) = splitPlaybackUrl(resolved.url ?: return false)
        // Asks for two bytes only, so the check costs little bandwidth. The stream's own headers
        // are applied afterwards, and a Range among them replaces this one.
        val builder = Request.Builder().url(rawUrl).get().header("Range", "bytes=0-1")
        headers.forEach { (name, value) -> builder.header(name, value) }
        return try {
            withContext(Dispatchers.IO) { StreamRepositoryIsHttpStreamReachableClosure2x6(builder.build(), this@StreamRepository, resolved)(this) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception counts as a failure of the host, tagged with the exception's class
            // name.
            notePlaybackHostFailure(resolved, "reachable_${e.javaClass.simpleName}")
            false
        }
    }

    /** Only plain http(s) streams are warmed; torrents and local files are not touched. */
    fun canPrewarmWithoutSideEffects(source: StreamSource): Boolean {
        val url = source.url ?: return false
        return url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)
    }

    /** Resolves the stream and, when allowed, opens a connection to its host. */
    suspend fun prewarmStreamForPlayback(source: StreamSource, allowNetworkWarmup: Boolean): StreamSource {
        // When resolution gives null, the original stream is warmed and returned instead.
        val resolved = resolveStreamForPlayback(source) ?: source
        // Resolution may already have used the network for redirects. Only the extra connection
        // depends on the caller's permission.
        if (allowNetworkWarmup) {
            val (rawUrl, headers) = splitPlaybackUrl(resolved.url ?: return resolved)
            try {
                withContext(Dispatchers.IO) { StreamRepositoryWarmHttpConnectionClosure7x1(rawUrl, headers, this@StreamRepository, resolved)(this) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed warmup is recorded against the host but does not fail the call, and the
                // resolved stream is still returned.
                notePlaybackHostFailure(resolved, "prewarm_${e.javaClass.simpleName}")
            }
        }
        return resolved
    }

    /** Gets up to [maxCandidates] of [orderedStreams] ready; [deepWarmFirst] also connects to them. */
    suspend fun prewarmStreamsForPlayback(
        orderedStreams: List<StreamSource>,
        maxCandidates: Int,
        deepWarmFirst: Boolean = false
    ): List<Result<StreamSource>> = coroutineScope {
        StreamRepositoryPrewarmStreamsForPlaybackClosure2(maxCandidates, orderedStreams, this@StreamRepository, deepWarmFirst)(this)
    }

    /** The URL [url] redirects to, or [url] itself. */
    suspend fun resolveRedirectedPlaybackUrl(url: String, headers: Map<String, String> = emptyMap()): String =
        try {
            // Follows redirects with the stream's own headers.
            withContext(Dispatchers.IO) { StreamRepositoryResolveRedirectedPlaybackUrlClosure2x1x1(headers, url, this@StreamRepository)(this) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any failure keeps the original URL, so a failed probe leaves the stream as it was
            // rather than failing it.
            url
        }

    // Example: add-on a, URL u and no hash give a|u|. The same URL from two add-ons is resolved
    // and cached separately.
    fun resolvedStreamCacheKey(stream: StreamSource): String =
        "${stream.addonId}|${stream.url.orEmpty()}|${stream.infoHash.orEmpty()}"

    /**
     * A playable form of [stream]: an http(s) URL after its redirects, a HubCloud page's download
     * link; null when it has none.
     */
    suspend fun resolveStreamInternal(stream: StreamSource): StreamSource? {
        // A stream with no URL, such as a torrent given only by its info hash, gives null.
        val url = stream.url?.takeIf { it.isNotBlank() } ?: return null
        // A HubCloud page resolves through its page chain, and a broken chain gives null rather
        // than the page URL.
        if (isHubCloudPageUrl(url)) return resolveHubCloudChain(url)?.let { stream.copy(url = it) }
        // Anything that is not http(s), such as magnet or file links, is returned unchanged.
        if (!canPrewarmWithoutSideEffects(stream)) return stream
        val (rawUrl, headers) = splitPlaybackUrl(url)
        // Redirects are followed on the URL without its header suffix, using those headers.
        val finalUrl = resolveRedirectedPlaybackUrl(rawUrl, headers)
        if (finalUrl == rawUrl) return stream
        // The header suffix goes back on the new URL: <u>|Referer=r redirecting to <v> gives
        // <v>|Referer=r.
        return stream.copy(url = finalUrl + url.substring(rawUrl.length))
    }

    /** The body of the page [url], asked for with [referer]; null when it fails. */
    suspend fun httpGetStringOrNull(url: String, referer: String): String? = withContext(Dispatchers.IO) {
        // Any exception, non-2xx status or missing body gives null.
        runCatching {
            val request = Request.Builder().url(url).header("Referer", referer).get().build()
            okHttpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        }.getOrNull()
    }

    /** [value] with the HTML character references of a page's attribute values replaced. */
    fun htmlUnescape(value: String): String =
        value.replace("&quot;", "\"").replace("&#39;", "'").replace("&#039;", "'").replace("&#x2F;", "/")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    /** The download link a HubDrive or HubCloud page leads to; null when the chain breaks. */
    suspend fun resolveHubCloudChain(pageUrl: String): String? = withContext(Dispatchers.IO) {
        StreamRepositoryResolveHubCloudChainClosure2x1(pageUrl, this@StreamRepository)(this)
    }

    /** [resolveStreamInternal], cached per stream. */
    suspend fun resolveStreamForPlayback(stream: StreamSource): StreamSource? {
        // A hit returns at once; the entry's age is not checked here.
        resolvedStreamCache[resolvedStreamCacheKey(stream)]?.let { return it.stream }
        return coroutineScope { StreamRepositoryResolveStreamForPlaybackClosure2x3(this@StreamRepository, stream)(this) }
    }

    // A missing season or episode becomes 0, so profile p with a MOVIE of TMDB id 603 gives
    // profile_p_last_good_movie_603_0_0. The active profile is read each time a key is built.
    fun lastGoodPlaybackKey(mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?): Preferences.Key<String> =
        stringPreferencesKey(
            "profile_${profileManager.getProfileIdSync()}_last_good_${mediaType.name.lowercase()}_${tmdbId}_${season ?: 0}_${episode ?: 0}"
        )

    /** Remembers the add-on, source and binge group that played the title or episode. */
    suspend fun saveLastGoodPlaybackPreference(
        stream: StreamSource,
        mediaType: MediaType,
        tmdbId: Int,
        season: Int?,
        episode: Int?
    ) {
        coroutineScope { StreamRepositorySaveLastGoodPlaybackPreferenceClosure2(stream, this@StreamRepository, mediaType, tmdbId, season, episode)(this) }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /** The URL without its query, for logs (add-on URLs may carry user keys). */
    fun sanitizeLogUrl(url: String): String = url.substringBefore('?')
}

/** An add-on's manifest as last read, and when. */
data class AddonManifestCacheEntry(val manifest: AddonManifest, val updatedAt: Long)

/** An add-on address as a cache key: lower case, without its manifest file name and end slashes. */
fun normalizeAddonUrlKey(url: String?): String =
    url.orEmpty().trim().lowercase(Locale.US).removeSuffix("/").removeSuffix("/manifest.json").trimEnd('/')

/** When an add-on was last set up or removed, for merging the list with other devices. */
data class AddonChange(
    val updatedAt: Long,
    val removed: Boolean = false
)

/** [value] encoded as one URL path segment. */
internal fun encodePathSegment(value: String): String =
    URLEncoder.encode(value, "UTF-8").replace("+", "%20")

/** An id an episode is asked for under, and whether anime types come first for it. */
internal data class EpisodeIdCandidate(
    val contentId: String,
    val label: String,
    val preferAnimePath: Boolean
)

/** Id prefixes of the catalogues the app itself looks titles up in (IMDb, TMDB, TVDB), not an add-on's own ids. */
internal val NON_NATIVE_META_ID_FAMILIES = listOf("tt", "imdb", "tmdb", "tvdb")

/**
 * The genre id that shouldTryNativeAnimeFallback looks for in genreIds.
 */
private const val ANIMATION_GENRE_ID = 16

/** An anime add-on is asked with anime ids for animation even when the language is not Japanese. */
internal fun shouldTryNativeAnimeFallback(genreIds: List<Int>, originalLanguage: String, nativeAnimeAddonHint: Boolean): Boolean =
    nativeAnimeAddonHint && ANIMATION_GENRE_ID in genreIds

/** Whether the add-on's own meta resource serves [id] of [type], an id outside the shared catalogues. */
internal fun addonServesOwnMeta(addon: Addon, type: String, id: String): Boolean {
    // IMDb, TMDB and TVDB ids are never treated as an add-on's own: tt1, imdb:… and tmdb:5 give
    // false before the manifest is read. This prefix check ignores case.
    if (NON_NATIVE_META_ID_FAMILIES.any { id.startsWith(it, ignoreCase = true) }) return false
    val manifest = addon.manifest ?: return false
    val meta = manifest.resources.firstOrNull { it.name == "meta" } ?: return false
    val types = meta.types ?: manifest.types
    // Declared types must include type, ignoring case. When no types are declared, any type is
    // accepted.
    if (types != null && types.none { it.equals(type, ignoreCase = true) }) return false
    // This prefix match, unlike the one above, is case-sensitive. No prefixes declared, or an
    // empty list, accepts any id.
    val prefixes = meta.idPrefixes ?: manifest.idPrefixes ?: return true
    return prefixes.isEmpty() || prefixes.any { id.startsWith(it) }
}

/** The id of the meta's video for [season] and [episode]. */
internal fun nativeEpisodeStreamId(meta: StremioMetaPreview?, season: Int, episode: Int): String? =
    meta?.videos?.firstOrNull { it.season == season && it.episode == episode }?.id?.takeIf { it.isNotBlank() }

/** `tmdb:<id>:<season>:<episode>` for an add-on that takes TMDB ids. */
internal fun buildTmdbEpisodeIdCandidate(tmdbId: Int?, season: Int, episode: Int, addonSupportsTmdb: Boolean): String? =
    if (addonSupportsTmdb && tmdbId != null && tmdbId > 0) "tmdb:$tmdbId:$season:$episode" else null

/**
 * The ids an episode is asked for, in order: for an anime add-on its anime id first, else the
 * plain id first; then the other, then the TMDB id.
 */
internal fun buildEpisodeIdCandidates(
    originalEpisodeId: String,
    animeEpisodeId: String?,
    nativeEpisodeId: String?,
    allowAnimeIdentifier: Boolean,
    allowKitsu: Boolean
): List<EpisodeIdCandidate> {
    // A kitsu: anime id is used only when Kitsu is allowed. Other anime ids pass either way.
    val anime = animeEpisodeId
        ?.takeIf { allowKitsu || !it.startsWith("kitsu:", ignoreCase = true) }
        ?.let { EpisodeIdCandidate(it, "anime", preferAnimePath = true) }
    val original = EpisodeIdCandidate(originalEpisodeId, "original", preferAnimePath = false)
    // The native id carries the label tmdb.
    val native = nativeEpisodeId?.let { EpisodeIdCandidate(it, "tmdb", preferAnimePath = false) }
    // Example: anime kitsu:1:5, original tt1:1:5 and native tmdb:9:1:5 give kitsu, tt1, tmdb when
    // allowAnimeIdentifier is true, and tt1, kitsu, tmdb when it is false. Missing ids are left
    // out.
    val ordered = if (allowAnimeIdentifier) listOf(anime, original, native) else listOf(original, anime, native)
    // Duplicates are dropped by id and path together, the first kept. The same id on the anime
    // path and on the plain path stays twice.
    return ordered.filterNotNull().distinctBy { "${it.contentId}|${it.preferAnimePath}" }
}

/** Second pass for anime add-ons: anime id, TMDB id, then the plain id on the anime path. */
internal fun buildNativeAnimeRetryCandidates(
    originalEpisodeId: String,
    animeEpisodeId: String?,
    nativeEpisodeId: String?
): List<EpisodeIdCandidate> = listOfNotNull(
    animeEpisodeId?.let { EpisodeIdCandidate(it, "anime", preferAnimePath = true) },
    nativeEpisodeId?.let { EpisodeIdCandidate(it, "tmdb", preferAnimePath = true) },
    EpisodeIdCandidate(originalEpisodeId, "original_anime", preferAnimePath = true)
).distinctBy { "${it.contentId}|${it.preferAnimePath}" }

/** Aggregator add-ons search many sources per request and get more time. */
internal fun usesSlowAggregatorTimeout(addon: Addon): Boolean {
    // A substring anywhere in the lower-cased address counts, whether in the host or the path. No
    // address means no match.
    val url = addon.url.orEmpty().lowercase(Locale.US)
    return listOf("aiostreams", "mediafusion", "comet", "jackettio").any { it in url }
}

/**
 * The same stream from the same provider: its add-on and its info hash, else its URL without the
 * fragment; two add-ons offering one file stay two entries.
 */
fun providerScopedStreamIdentity(stream: StreamSource): String =
    "${stream.addonId}|${stream.infoHash?.lowercase() ?: stream.url.orEmpty().substringBefore('#')}"
