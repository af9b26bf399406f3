/*
 * Loads one team's page, serving repository.teamCache under teamMutex first and otherwise fetching
 * with a team query parameter. Each fetched page is cached with its timestamp, and its team and
 * badge pairs are passed to SportsTeamBadges.learn. A failed fetch falls back to the cached page,
 * even an expired one.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.SportsTeamPage
import com.zenvaria.tv.data.model.parseSportsTeamPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

internal class SportsMetadataRepositoryLoadTeamClosure2(
    private val name: String,
    private val sport: String?,
    private val repository: SportsMetadataRepository,
) : suspend (CoroutineScope) -> SportsTeamPage? {
    override suspend fun invoke(scope: CoroutineScope): SportsTeamPage? {
        // Replaces the | and ~ separators used in labels and caps the name at 60 characters, so "
        // Lions|A " becomes "Lions A".
        val requested = name.replace('|', ' ').replace('~', ' ').trim().take(60)
        val label = if (sport != null && sport in badgeSports) "$sport~$requested" else requested
        // The lock spans the network call, so concurrent lookups wait for each other instead of
        // issuing duplicate requests.
        repository.teamMutex.withLock {
            val now = System.currentTimeMillis()
            val existing = repository.teamCache[label]
            // Cached pages are reused for ten minutes
            if (existing != null && now - existing.first < 600_000L) return existing.second
            val endpoint = repository.endpoint()
            // Parsed endpoint, or null when it is not a valid URL
            val base = endpoint.toHttpUrlOrNull() ?: return repository.teamCache[label]?.second
            val url = base.newBuilder().addQueryParameter("team", label).build()
            val page = runCatching {
                val request = Request.Builder().url(url).get().build()
                repository.http.newCall(request).execute().use { response ->
                    check(response.isSuccessful)
                    val body = response.body ?: error("Empty team page")
                    check(!body.source().request(256001L))
                    body.source().readUtf8().parseSportsTeamPage()
                }
            }.getOrNull()
            if (page != null) {
                // Eviction runs before every store of a fetched page, so the cache stays at 30
                // labels at most; refreshing a label already present can still evict another.
                if (repository.teamCache.size >= 30) {
                    // Evict the oldest entry
                    repository.teamCache.entries.minByOrNull { it.value.first }?.key?.let(repository.teamCache::remove)
                }
                repository.teamCache[label] = Pair(now, page)
                // Gathers the team's own badge plus those from standings and from next and last
                // fixtures, home and away.
                val known = sequenceOf(page.name to page.badge) +
                    page.standings.asSequence().map { it.team to it.badge } +
                    (page.next + page.last).asSequence().flatMap { sequenceOf(it.homeTeam to it.homeBadge, it.awayTeam to it.awayBadge) }
                SportsTeamBadges.learn(known)
            }
            // On a failed fetch, returns the expired cached page if one exists, otherwise null.
            return page ?: repository.teamCache[label]?.second
        }
    }
}
