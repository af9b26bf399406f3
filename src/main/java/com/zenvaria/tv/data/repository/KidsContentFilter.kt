package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.core.content.edit
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.ContentRating
import com.zenvaria.tv.util.KidsCertification
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Certified-age content filter for Kids mode — TMDB certifications, cached on disk.
 *
 * - fetchAge() turns movie release dates and TV content ratings into an age, [UNRATED]
 *   (some certification exists but none maps for the region) or [NO_CERTIFICATION]
 *   (no certification at all).
 * - Resolved ages persist to a dedicated SharedPreferences file ([PREFS_NAME]), one key
 *   per title, so lookups are not repeated after a restart.
 * - The state flow is seeded with the startup profile's level and the ages already on
 *   disk, so Kids mode filters from the first frame.
 * - Unknown ages never render in Kids. [NO_CERTIFICATION] titles pass only when trusted
 *   for the profile.
 */
@Singleton
class KidsContentFilter @Inject constructor(
    @ApplicationContext context: Context,
    private val tmdbApi: TmdbApi,
    internal val profileRepository: ProfileRepository,
    internal val catalogRepository: CatalogRepository,
    private val mediaRepository: Provider<MediaRepository>
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** key -> canonical age code. Seeded from disk; only ever grows. */
    private val ages = MutableStateFlow(loadAges())

    /** Titles waiting for a one-shot background lookup. */
    private val lookups = Channel<Pair<MediaType, Int>>(Channel.UNLIMITED)
    private val inFlight = ConcurrentHashMap.newKeySet<String>()
    private val pending = ConcurrentHashMap<String, Int>()

    /** Kids level read at startup within [INITIAL_READ_TIMEOUT_MS]; null on timeout. */
    private val initialLevel: KidsAgeLevel? = runBlocking(Dispatchers.IO) {
        // Blocks construction for at most INITIAL_READ_TIMEOUT_MS (1 s). On timeout the first
        // state has a null level until the policy flow emits.
        withTimeoutOrNull(INITIAL_READ_TIMEOUT_MS, KidsContentFilterInitialLevelClosure1x1(this@KidsContentFilter))
    }

    /** Active profile's Kids level together with its trusted title keys. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val policy: Flow<Pair<KidsAgeLevel?, Set<String>>> =
        profileRepository.activeProfile.transformLatest(KidsContentFilterSpecialInlinedFlatMapLatestClosure(this))

    /**
     * Every emission re-reads region(), so a change of content language re-keys lookups against
     * the same ages map.
     */
    val state: StateFlow<State> = combine(policy, ages) { (level, trusted), resolved ->
        State(level, region(), resolved, trusted)
    }.stateIn(
        scope,
        SharingStarted.Eagerly,
        // Cached first frame: the startup level and the ages already on disk.
        State(initialLevel, region(), ages.value)
    )

    data class State(
        val level: KidsAgeLevel?,
        val region: String,
        val ages: Map<String, Int>,
        val trusted: Set<String> = emptySet()
    ) {
        val isActive: Boolean get() = level != null

        fun allows(item: MediaItem): Boolean {
            // A null level means Kids mode is off, so everything passes.
            if (level == null) return true
            // Never filter placeholder/resume cards out of existence.
            if (item.isPlaceholder) return true
            if (isCollectionTile(item)) return true
            // Cards of the YouTube addon carry no TMDB age.
            if (item.addonNativeAddonId == "arvio_youtube") return true
            // Negative ids have no TMDB age; only the profile's trusted titles pass.
            if (item.id < 0) return trusted.contains(KidsTrustedTitles.key(item.mediaType, item.id))
            if (item.id == 0) return false
            // A missing age blocks the title now; filter() queues it, and it can appear once
            // flushResults publishes its age.
            val age = ages[key(region, item.mediaType, item.id)] ?: return false // unknown → block
            return allowsAge(age, level, trusted.contains(KidsTrustedTitles.key(item.mediaType, item.id)))
        }

        /** True for a title with a TMDB id whose age is not known yet. */
        fun isUnknown(item: MediaItem): Boolean =
            level != null &&
                item.id > 0 &&
                !item.isPlaceholder &&
                !isCollectionTile(item) &&
                !ages.containsKey(key(region, item.mediaType, item.id))
    }

    init {
        // Both loops run for the lifetime of the singleton scope; flushResults never returns.
        scope.launch { runLookups() }
        scope.launch { flushResults() }
    }

    /**
     * Synchronous filter: applies current knowledge and queues unknown displayed titles for
     * background resolution.
     */
    fun filter(items: List<MediaItem>, state: State = this.state.value): List<MediaItem> {
        if (!state.isActive) return items // never touch caller's list in normal mode
        requestUnknown(items, state)
        // requestUnknown runs first so titles hidden here for lack of an age are still queued for
        // lookup.
        return items.filter { state.allows(it) }
    }

    fun filterCategories(categories: List<Category>, state: State = this.state.value): List<Category> {
        if (!state.isActive) return categories
        return categories.mapNotNull { category ->
            val filtered = filter(category.items, state)
            // The original category instance is returned when nothing was removed. Categories left
            // empty are dropped entirely.
            if (filtered.size == category.items.size) category
            else if (filtered.isEmpty()) null else category.copy(items = filtered)
        }
    }

    /** Active profile's rating ceiling, or null when Kids mode is off. */
    suspend fun activeLevel(): KidsAgeLevel? = profileRepository.getActiveProfile()?.kidsLevel

    /**
     * Approves a title of an external list for the session's profile once the list still
     * contains it and TMDB has no certification for it.
     */
    internal suspend fun approveListTitle(session: KidsListApprovalSession, item: MediaItem) {
        catalogRepository.checkKidsListApproval(session)
        val refs = mediaRepository.get().loadExternalListRefs(session.catalog)
            ?: throw CatalogException(R.string.kids_list_approval_unavailable)
        // Ids of zero or below cannot be checked on TMDB, and a title no longer in the list's refs
        // cannot be approved from it.
        if (item.id <= 0 || (item.mediaType to item.id) !in refs) {
            throw CatalogException(R.string.kids_list_approval_changed)
        }
        val currentGeography = region()
        val age = fetchAge(item.mediaType, item.id, currentGeography)
            ?: throw CatalogException(R.string.kids_list_approval_unavailable)
        record(key(currentGeography, item.mediaType, item.id), age)
        // The fetched age is recorded before the rated check, so even a refused approval leaves
        // the verdict cached for filtering.
        if (age != NO_CERTIFICATION) throw CatalogException(R.string.kids_list_approval_rated)
        catalogRepository.saveKidsListApproval(session, item.mediaType, item.id)
    }

    private suspend fun trustedTitle(profileId: String, titleKey: String): Boolean {
        return catalogRepository.observeKidsListApprovals(profileId).first().contains(titleKey) ||
            catalogRepository.observeKidsCatalogMembers(profileId).first().contains(titleKey)
    }

    /**
     * Gate-time verdict for one title. Fail closed: a missing age or a failed lookup
     * refuses. Negative ids pass only for YouTube addon cards or the profile's catalog
     * members.
     *
     * Revalidates against the CURRENT active profile/level after the lookup:
     * if a profile switch raced it, the verdict is stale, so refuse.
     */
    suspend fun isAllowed(mediaType: MediaType, tmdbId: Int): Boolean {
        // With no active profile, or a profile without a Kids level, nothing is gated.
        val profile = profileRepository.getActiveProfile() ?: return true
        val level = profile.kidsLevel ?: return true
        if (tmdbId < 0) {
            val youtubeNativeEntry = mediaRepository.get().addonNativeCard(mediaType, tmdbId)
                ?.addonNativeAddonId == "arvio_youtube"
            return youtubeNativeEntry ||
                catalogRepository.observeKidsCatalogMembers(profile.id).first()
                    .contains(KidsTrustedTitles.key(mediaType, tmdbId))
        }
        // Id 0 identifies no title, so it is refused without a lookup.
        if (tmdbId == 0) return false // unknown identity — fail closed
        val currentGeography = region()
        val lookupKey = key(currentGeography, mediaType, tmdbId)
        val trustedKey = KidsTrustedTitles.key(mediaType, tmdbId)
        val removalOnlyApproval = trustedTitle(profile.id, trustedKey)
        // A trusted title re-checks a cached unrated/uncertified verdict.
        val age = ages.value[lookupKey]
            ?.takeUnless {
                removalOnlyApproval &&
                    (it == UNRATED || it == NO_CERTIFICATION)
            }
            ?: fetchAge(mediaType, tmdbId, currentGeography)?.also { record(lookupKey, it) }
            ?: return false
        val current = profileRepository.getActiveProfile()
        // The profile or level may have changed while the lookup was suspended. A verdict computed
        // for the old profile is refused rather than applied to the new one.
        if (current?.id != profile.id || current.kidsLevel != level) return false
        return allowsAge(
            age,
            level,
            removalOnlyApproval && age == NO_CERTIFICATION && trustedTitle(profile.id, trustedKey)
        )
    }

    private fun requestUnknown(items: List<MediaItem>, state: State) {
        for (item in items) {
            if (state.isUnknown(item)) {
                val k = key(state.region, item.mediaType, item.id)
                // inFlight de-duplicates queued lookups for a key. trySend on an UNLIMITED channel
                // does not fail for capacity, so each newly added key is queued once.
                if (inFlight.add(k)) lookups.trySend(item.mediaType to item.id)
            }
        }
    }

    private suspend fun runLookups() {
        val permits = Semaphore(LOOKUP_PARALLELISM)
        for ((mediaType, id) in lookups) {
            // The permit is taken before launching, so at most LOOKUP_PARALLELISM fetches run at
            // once while the channel loop waits.
            permits.acquire()
            scope.launch {
                val currentGeography = region()
                val k = key(currentGeography, mediaType, id)
                // A null result (network or HTTP error) is not put into pending and is never
                // cached.
                try { fetchAge(mediaType, id, currentGeography)?.let { pending[k] = it } }
                finally {
                    // Released in finally, even when the fetch failed and returned null, so the
                    // title can be queued again the next time it is displayed.
                    inFlight.remove(k)
                    permits.release()
                }
            }
        }
    }

    /** Moves resolved ages from [pending] into [ages] and onto disk every [FLUSH_INTERVAL_MS]. */
    private suspend fun flushResults() {
        while (true) {
            delay(FLUSH_INTERVAL_MS)
            if (pending.isNotEmpty()) {
                val drained = HashMap(pending)
                // Only the keys copied into drained are removed, so results added to pending after
                // the copy stay there for the next flush.
                drained.keys.forEach(pending::remove)
                ages.update { existing -> existing + drained }
                persist(drained)
            }
        }
    }

    /**
     * One-shot resolve. Returns the region's certified age; otherwise [UNRATED] when TMDB
     * has some certification for the title and [NO_CERTIFICATION] when it has none.
     * Network/HTTP error -> null (not cached).
     */
    private suspend fun fetchAge(
        mediaType: MediaType,
        id: Int,
        region: String
    ): Int? = try {
        when (mediaType) {
            MediaType.MOVIE -> {
                val response = tmdbApi.getMovieReleaseDates(id, Constants.TMDB_API_KEY)
                KidsCertification.forMovie(response, region) ?: if (
                    response.results.any { country ->
                        country.releaseDates.any { !it.certification.isNullOrBlank() }
                    }
                ) {
                    // Certifications exist, but none maps to an age for this region, so the title
                    // stays blocked even when trusted.
                    UNRATED
                } else {
                    // No certification anywhere. This is the only outcome that list approval or
                    // catalog membership can let through.
                    NO_CERTIFICATION
                }
            }
            MediaType.TV -> {
                val response = tmdbApi.getTvContentRatings(id, Constants.TMDB_API_KEY)
                KidsCertification.forTv(response, region) ?: if (
                    response.results.any { !it.rating.isNullOrBlank() }
                ) {
                    UNRATED
                } else {
                    NO_CERTIFICATION
                }
            }
        }
    } catch (e: Exception) {
        // Cancellation must propagate so scope and timeout cancellation still work. Only other
        // failures become null.
        if (e is CancellationException) throw e
        AppLogger.w(TAG, "Rating lookup failed for $mediaType $id: ${e.message}")
        null
    }

    private fun loadAges(): Map<String, Int> = try {
        // Entries whose value is not an Int are skipped rather than failing the whole load.
        prefs.all.mapNotNull { (k, v) -> (v as? Int)?.let { k to it } }.toMap()
    } catch (t: Throwable) {
        // A corrupt store must never crash startup.
        emptyMap()
    }

    private fun persist(batch: Map<String, Int>) {
        // Cap the store; cleared entries are cheap to re-fetch.
        prefs.edit {
            // When the stored count plus this batch would exceed MAX_STORED, the whole file is
            // wiped before the batch is written. For example, 19,999 stored plus 2 new clears
            // everything and leaves only those 2. The in-memory ages map is not trimmed, so this
            // only costs re-fetches after a restart.
            if (prefs.all.size + batch.size > MAX_STORED) clear()
            batch.forEach { (k, v) -> putInt(k, v) }
        }
    }

    private fun record(key: String, age: Int) {
        ages.update { existing -> existing + (key to age) }
        // Written at once rather than through pending, so the verdict survives even if the app
        // stops before the next flush.
        persist(Collections.singletonMap(key, age)) // immutable snapshots
    }

    private fun region(): String = ContentRating.regionOf(
        runCatching { mediaRepository.get().getContentLanguage() }.getOrNull()
    )

    companion object {
        private const val TAG = "KidsContentFilter"
        private const val PREFS_NAME = "kids_content_ratings_v3"
        // Disk store safety cap.
        private const val MAX_STORED = 20_000
        private const val FLUSH_INTERVAL_MS = 300L
        private const val INITIAL_READ_TIMEOUT_MS = 1_000L
        private const val LOOKUP_PARALLELISM = 6
        // TMDB has a certification for the title, but none maps to an age for the region.
        const val UNRATED = -1
        // TMDB has no certification for the title at all; only trusted titles pass.
        const val NO_CERTIFICATION = -2

        // The range starts at 0, so UNRATED (-1) and NO_CERTIFICATION (-2) never pass as ages. For
        // example, with maxAge 7, age 6 passes, 12 is blocked, -1 is blocked, and -2 passes only
        // when approved.
        private fun allowsAge(age: Int, cap: KidsAgeLevel, approved: Boolean): Boolean =
            age in 0..cap.maxAge || age == NO_CERTIFICATION && approved

        // Collection tiles carry no single title's age and are never filtered here.
        private fun isCollectionTile(item: MediaItem): Boolean =
            item.collectionGroup != null || item.collectionTileShape != null

        // Region is part of the key, so the same title is cached separately per region. For
        // example, region R and movie 550 give "R/MOVIE/550".
        fun key(region: String, mediaType: MediaType, id: Int): String =
            "$region/${mediaType.name}/$id"
    }
}
