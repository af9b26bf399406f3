/*
 * Loads the day's sports fixtures and scores over HTTP from a replaceable endpoint, and at
 * construction registers closures as the loaders for team badges and team pages. load goes through
 * a mutex-guarded ten-minute cache, while loadScores always goes to the network. Both build their
 * request in fetchEvents, which turns every failure into null. Badge and team lookups run on the
 * IO dispatcher through closure classes that receive this repository.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsTeamPage
import com.zenvaria.tv.data.model.parseSportsEvents
import com.zenvaria.tv.util.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The sports metadata service: the day's fixtures with scores and broadcasters, team crests and
 * team pages. Its address is the app's backend ([Constants.NETLIFY_BACKEND_URL]); while that is
 * empty every load finds nothing. Installs itself as the loader of [SportsTeamBadges] and
 * [SportsTeamPages].
 */
@Singleton
class SportsMetadataRepository @Inject constructor(
    @ApplicationContext context: Context,
    val http: OkHttpClient,
) {
    /** The service address; requests add their query to it. */
    internal var endpoint: () -> String = { "${Constants.NETLIFY_BACKEND_URL}/sports" }

    internal val teamMutex = Mutex()

    /** Team pages by request label, with the time they were fetched. */
    internal val teamCache = HashMap<String, Pair<Long, SportsTeamPage>>()

    /**
     * Serializes load, so a caller that arrives during a fetch waits, then finds the fresh cache
     * instead of fetching again.
     */
    private val eventsMutex = Mutex()
    /**
     * Holds the fetch time in milliseconds paired with the events, and stays null until the first
     * successful fetch.
     */
    private var eventsCache: Pair<Long, List<SportsEventArtwork>>? = null

    init {
        // The closure's null result becomes an empty map before it reaches SportsTeamBadges.
        SportsTeamBadges.install(File(context.cacheDir, "sports_team_badges.json")) { teams ->
            SportsMetadataRepositoryClosure(this).invoke(teams).orEmpty()
        }
        SportsTeamPages.loader = SportsMetadataRepositoryClosure2(this)
    }

    /** Crests of (team, sport) pairs by team name; null when the service can't be reached. */
    suspend fun loadBadges(teams: List<Pair<String, String?>>): Map<String, String>? =
        withContext(Dispatchers.IO) { SportsMetadataRepositoryLoadBadgesClosure2(teams, this@SportsMetadataRepository).invoke(this) }

    /** The page of team [name], cached ten minutes; a failed fetch falls back to an older page. */
    suspend fun loadTeam(name: String, sport: String?): SportsTeamPage? =
        withContext(Dispatchers.IO) { SportsMetadataRepositoryLoadTeamClosure2(name, sport, this@SportsMetadataRepository).invoke(this) }

    /** Today's fixtures (UTC day) for the guide, cached ten minutes; empty when unavailable. */
    suspend fun load(): List<SportsEventArtwork> = eventsMutex.withLock {
        val now = System.currentTimeMillis()
        // Cached events are reused while their age is at least 0 and under ten minutes. Events
        // fetched 9 minutes ago still count, at 10 minutes they are fetched again, and a negative
        // age after a clock change also triggers a fetch.
        eventsCache?.takeIf { now - it.first in 0 until EVENTS_TTL_MS }?.let { return it.second }
        // A failed fetch returns the older list, or an empty one, and leaves the cache unchanged,
        // so the next call tries again.
        val events = fetchEvents("events") ?: return eventsCache?.second.orEmpty()
        eventsCache = now to events
        events
    }

    /** Fresh scores of today's fixtures; null when the service can't be reached. */
    suspend fun loadScores(): List<SportsEventArtwork>? = fetchEvents("scores")

    private suspend fun fetchEvents(query: String): List<SportsEventArtwork>? = withContext(Dispatchers.IO) {
        // An endpoint that doesn't parse as an http(s) URL gives null without any request.
        val base = endpoint().toHttpUrlOrNull() ?: return@withContext null
        // The day is the ISO calendar date in UTC, not in the device's zone.
        val day = LocalDate.now(ZoneOffset.UTC).toString()
        // The query name (events or scores) becomes the parameter key, and the day becomes its
        // value.
        val url = base.newBuilder().addQueryParameter(query, day).build()
        // Any exception inside, whether from the network, a failed check or parsing, becomes null.
        runCatching {
            http.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                check(response.isSuccessful)
                val body = response.body ?: error("Empty $query")
                // request returns true when at least EVENTS_MAX_BYTES + 1 bytes can be buffered,
                // so a body over 2,000,000 bytes fails this check before it is read as text.
                check(!body.source().request(EVENTS_MAX_BYTES + 1))
                body.source().readUtf8().parseSportsEvents(System.currentTimeMillis())
            }
        }.getOrNull()
    }

    private companion object {
        const val EVENTS_TTL_MS = 10L * 60L * 1_000L
        const val EVENTS_MAX_BYTES = 2_000_000L
    }
}
