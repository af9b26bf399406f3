package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.CollectionTileShape
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import okhttp3.OkHttpClient

/**
 * The catalogs (home rows) of each profile, in their order: kept as JSON in the settings store
 * under the profile's "catalogsByProfile" field. A profile that never saved any starts with the
 * preinstalled defaults.
 */
@Singleton
class CatalogRepository @Inject constructor(
    @ApplicationContext val context: Context,
    val gson: Gson,
    val profileManager: ProfileManager,
    /** The client of the catalog URL fetch ([CatalogRepositoryFetchUrlClosure2]). */
    val okHttpClient: OkHttpClient = OkHttpClient(),
) {
    private val catalogListType = object : TypeToken<List<CatalogConfig>>() {}.type

    /** The settings key of [field] for [profileId]. */
    fun catalogFieldKey(profileId: String, field: String): Preferences.Key<String> =
        profileManager.profileStringKeyFor(profileId, field)

    /** The saved catalogs of [profileId] in [preferences]; empty when none are saved or they can't be read. */
    fun readCatalogsFromPrefs(profileId: String, preferences: Preferences): List<CatalogConfig> {
        val json = preferences[catalogFieldKey(profileId, CATALOGS_FIELD)] ?: return emptyList()
        return runCatching { gson.fromJson<List<CatalogConfig>>(json, catalogListType) }.getOrNull().orEmpty()
    }

    /** True when the catalog fields of [profileId] are the same in both snapshots. */
    fun catalogSettingsUnchanged(profileId: String, previous: Preferences, current: Preferences): Boolean {
        val key = catalogFieldKey(profileId, CATALOGS_FIELD)
        return previous[key] == current[key]
    }

    /** Writes [json] as [field] of [profileId] inside an edit of the settings store. */
    fun writeCatalogField(store: MutablePreferences, profileId: String, field: String, json: String) {
        store[catalogFieldKey(profileId, field)] = json
    }

    /** The active profile's catalogs, newly read on each change of profile or catalogs. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeCatalogs(): Flow<List<CatalogConfig>> =
        profileManager.activeProfileId.transformLatest(CatalogRepositoryObservePersonalCatalogsInlinedFlatMapLatestClosure(this))

    /** The active profile's saved catalogs, in their order. */
    suspend fun getCatalogs(): List<CatalogConfig> {
        val profileId = profileManager.getProfileId()
        return readCatalogsFromPrefs(profileId, context.settingsDataStore.data.first())
    }

    /** Saves [catalogs] as the active profile's catalogs, in this order. */
    suspend fun saveCatalogs(catalogs: List<CatalogConfig>) {
        val profileId = profileManager.getProfileId()
        context.settingsDataStore.edit { store ->
            writeCatalogField(store, profileId, CATALOGS_FIELD, gson.toJson(catalogs))
        }
    }

    /**
     * The active profile's catalogs; a profile with none saved yet gets [defaults] saved as its
     * catalogs first.
     */
    suspend fun ensurePreinstalledDefaults(defaults: List<CatalogConfig>): List<CatalogConfig> {
        val profileId = profileManager.getProfileId()
        var result: List<CatalogConfig> = emptyList()
        context.settingsDataStore.edit { store ->
            val saved = store[catalogFieldKey(profileId, CATALOGS_FIELD)]
            result = if (saved == null) {
                writeCatalogField(store, profileId, CATALOGS_FIELD, gson.toJson(defaults))
                defaults
            } else {
                readCatalogsFromPrefs(profileId, store)
            }
        }
        return result
    }

    /** Adds [catalog] at the end of the active profile's catalogs; one with the same id already there is kept instead. */
    suspend fun addCatalog(catalog: CatalogConfig): Boolean = updateCatalogs { current ->
        if (current.any { it.id == catalog.id }) current else current + catalog
    }

    /** Removes the catalog [catalogId] from the active profile's catalogs. */
    suspend fun removeCatalog(catalogId: String): Boolean = updateCatalogs { current ->
        current.filterNot { it.id == catalogId }
    }

    /** Moves the catalog [catalogId] one place up; the first stays where it is. */
    suspend fun moveCatalogUp(catalogId: String): Boolean = moveCatalog(catalogId, -1)

    /** Moves the catalog [catalogId] one place down; the last stays where it is. */
    suspend fun moveCatalogDown(catalogId: String): Boolean = moveCatalog(catalogId, 1)

    /** Moves the catalog [catalogId] by [delta] places; a move past either end leaves the order as it is. */
    suspend fun moveCatalog(catalogId: String, delta: Int): Boolean = updateCatalogs { current ->
        val from = current.indexOfFirst { it.id == catalogId }
        val to = from + delta
        if (from < 0 || to !in current.indices) current
        else current.toMutableList().apply { add(to, removeAt(from)) }
    }

    /**
     * [catalogs] as read back from JSON, where Gson leaves a missing field null: a catalog without
     * a kind is a plain row, one without collection sources has none, and a collection without a
     * tile shape shows posters.
     */
    fun sanitizeCollectionCatalogs(catalogs: List<CatalogConfig>): List<CatalogConfig> = catalogs.map { catalog ->
        val readKind: CatalogKind? = catalog.kind
        val readSources: List<CollectionSourceConfig>? = catalog.collectionSources
        val kind = readKind ?: CatalogKind.STANDARD
        val shape = catalog.collectionTileShape ?: CollectionTileShape.POSTER.takeIf { kind != CatalogKind.STANDARD }
        if (readKind != null && readSources != null && shape == catalog.collectionTileShape) catalog
        else catalog.copy(kind = kind, collectionSources = readSources ?: emptyList(), collectionTileShape = shape)
    }

    /**
     * Adds the YouTube video [videoId] first in the active profile's YouTube catalog; a profile
     * without one gets it as its first catalog. Fails with a [CatalogException] when the video is
     * already there, the collection is full (500) or the profile changed meanwhile.
     */
    suspend fun addYouTubeVideo(videoId: String, title: String): Result<CatalogConfig> {
        val targetProfileId = profileManager.getProfileId()
        val error = AtomicReference<CatalogException?>(null)
        val updated = AtomicReference<CatalogConfig?>(null)
        context.settingsDataStore.edit(CatalogRepositoryAddYouTubeVideoClosure4(targetProfileId, this, error, videoId, title, updated))
        error.get()?.let { return Result.failure(it) }
        return Result.success(checkNotNull(updated.get()))
    }

    /** Whether the video [videoId] is in one of the active profile's YouTube catalogs. */
    suspend fun isYouTubeVideoSaved(videoId: String): Boolean =
        getCatalogs().any { it.sourceType == CatalogSourceType.YOUTUBE && YouTubeCollection.decode(it.sourceRef).any { video -> video.id == videoId } }

    /** Title keys ("MOVIE/603") a parent approved for Kids profile [profileId] from its lists. */
    fun observeKidsListApprovals(profileId: String): Flow<Set<String>> =
        CatalogRepositoryObserveKidsListApprovalsInlinedMapClosure2(
            CatalogRepositoryObserveKidsListApprovalsInlinedMapClosure(
                context.settingsDataStore.data,
                KidsTrustedTitles.preferenceKey(profileId)
            ),
            KidsTrustedTitles
        ).distinctUntilChanged()

    /** Title keys of the catalogs a parent approved for Kids profile [profileId]. */
    fun observeKidsCatalogMembers(profileId: String): Flow<Set<String>> =
        CatalogRepositoryObserveKidsCatalogMembersInlinedMapClosure2(
            CatalogRepositoryObserveKidsCatalogMembersInlinedMapClosure(
                context.settingsDataStore.data,
                KidsTrustedCatalogs.membersKey(profileId)
            ),
            KidsTrustedCatalogs
        ).distinctUntilChanged()

    /**
     * Fails with a [CatalogException] unless [session] still stands: its profile is the active
     * Kids profile with the parent PIN the session was opened with, and its catalog is still one
     * of the profile's trusted list rows.
     */
    suspend fun checkKidsListApproval(session: KidsListApprovalSession) {
        val profile = profileManager.getActiveProfile()
        if (profile == null || profile.id != session.profileId || profile.kidsLevel == null ||
            profile.parentPin.isNullOrBlank() || profile.parentPin != session.parentPinHash
        ) {
            throw CatalogException(R.string.kids_list_approval_pin_required)
        }
        val rowKey = KidsTrustedTitles.rowKey(session.catalog)
        val current = readCatalogsFromPrefs(session.profileId, context.settingsDataStore.data.first())
            .firstOrNull { KidsTrustedTitles.rowKey(it) == rowKey }
        if (current == null || !KidsTrustedTitles.isTrustedSource(current)) {
            throw CatalogException(R.string.kids_list_approval_changed)
        }
    }

    /** Stores the approval of one title of [session]'s list for its profile. */
    suspend fun saveKidsListApproval(session: KidsListApprovalSession, mediaType: MediaType, tmdbId: Int) {
        val key = KidsTrustedTitles.preferenceKey(session.profileId)
        context.settingsDataStore.edit { store ->
            store[key] = (store[key] ?: emptySet()) + KidsTrustedTitles.entry(session.catalog, mediaType, tmdbId)
        }
    }

    /**
     * Approves the catalogs [catalogKeys] (KidsTrustedCatalogs.catalogKey) for Kids profile
     * [profileId], or revokes them, which also drops the titles recorded from them.
     */
    suspend fun setKidsCatalogApproval(profileId: String, catalogKeys: List<String>, approve: Boolean) {
        context.settingsDataStore.edit(CatalogRepositorySetKidsCatalogApprovalClosure2(profileId, approve, catalogKeys))
    }

    /**
     * Records [members] (KidsTrustedCatalogs.member strings) of the catalog [catalogKey] as titles
     * [profile] may see, while that catalog is approved for it.
     */
    suspend fun recordKidsCatalogMembers(profile: Profile, catalogKey: String, members: List<String>) {
        context.settingsDataStore.edit(CatalogRepositoryRecordKidsCatalogMembersClosure2(profile, catalogKey, members))
    }

    /** Applies [change] to the active profile's catalogs in one edit; true when they changed. */
    private suspend fun updateCatalogs(change: (List<CatalogConfig>) -> List<CatalogConfig>): Boolean {
        val profileId = profileManager.getProfileId()
        var changed = false
        context.settingsDataStore.edit { store ->
            val current = readCatalogsFromPrefs(profileId, store)
            val next = change(current)
            if (next != current) {
                writeCatalogField(store, profileId, CATALOGS_FIELD, gson.toJson(next))
                changed = true
            }
        }
        return changed
    }

    companion object {
        private const val CATALOGS_FIELD = "catalogsByProfile"
    }

    // kids starter
    /**
     * Adds [starters] as TMDB catalogs at the end of [profileId]'s catalogs; one whose id is
     * already there is left out. A profile that saved none yet keeps the default rows before them.
     */
    suspend fun appendTmdbCatalogs(profileId: String, starters: List<StarterCatalog>) {
        context.settingsDataStore.edit { store ->
            val current = if (store[catalogFieldKey(profileId, CATALOGS_FIELD)] == null) {
                MediaRepository.buildPreinstalledDefaults().filterNot { it.id == "favorite_tv" }
            } else {
                readCatalogsFromPrefs(profileId, store)
            }
            val added = starters.filter { starter -> current.none { it.id == starter.id } }.map {
                CatalogConfig(id = it.id, title = it.title, sourceType = CatalogSourceType.TMDB, sourceUrl = it.url)
            }
            writeCatalogField(store, profileId, CATALOGS_FIELD, gson.toJson(current + added))
        }
    }
}

/**
 * Example: "kids-top  picks" becomes "Kids Top Picks"; empty or dash-only input gives "Custom
 * Catalog".
 */
internal fun String.toDisplayTitle(): String {
    return this
        .replace('-', ' ')
        .split(' ')
        .filter { it.isNotBlank() }
        .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase(Locale.ROOT) } }
        .ifBlank { "Custom Catalog" }
}
