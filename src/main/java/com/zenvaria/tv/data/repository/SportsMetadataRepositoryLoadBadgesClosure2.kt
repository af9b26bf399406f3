/*
 * Fetches badges for a batch of teams in one GET that carries all the teams in a single badges
 * query parameter, then parses the reply with parseSportsBadges. Any failure yields null rather
 * than an exception: a bad endpoint, an unsuccessful status, a missing or oversized body, or a
 * parse error.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.parseSportsBadges
import kotlinx.coroutines.CoroutineScope
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

internal class SportsMetadataRepositoryLoadBadgesClosure2(
    private val teams: List<Pair<String, String?>>,
    private val repository: SportsMetadataRepository,
) : suspend (CoroutineScope) -> Map<String, String>? {
    override suspend fun invoke(scope: CoroutineScope): Map<String, String>? {
        // For example, (Arsenal, FOOTBALL) and (Kings, null) become FOOTBALL~Arsenal|Kings; a
        // sport outside badgeSports leaves only the bare name.
        val label = teams.joinToString("|") { (team, sport) -> if (sport != null && sport in badgeSports) "$sport~$team" else team }
        val endpoint = repository.endpoint()
        // Parsed endpoint, or null when it is not a valid URL
        val base = endpoint.toHttpUrlOrNull() ?: return null
        val url = base.newBuilder().addQueryParameter("badges", label).build()
        return runCatching {
            val request = Request.Builder().url(url).get().build()
            repository.http.newCall(request).execute().use { response ->
                check(response.isSuccessful)
                val body = response.body ?: error("Empty badges")
                // request(64001) is true only once 64001 bytes can be buffered, so bodies over
                // 64000 bytes fail this check before being read.
                check(!body.source().request(64001L))
                body.source().readUtf8().parseSportsBadges()
            }
        }.getOrNull()
    }
}
