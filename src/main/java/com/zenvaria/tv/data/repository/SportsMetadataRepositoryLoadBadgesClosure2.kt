package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.parseSportsBadges
import kotlinx.coroutines.CoroutineScope
import unnamed.lw2
import unnamed.n66
import unnamed.o66

internal class SportsMetadataRepositoryLoadBadgesClosure2(
    private val teams: List<Pair<String, String?>>,
    private val repository: SportsMetadataRepository,
) : suspend (CoroutineScope) -> Map<String, String>? {
    override suspend fun invoke(scope: CoroutineScope): Map<String, String>? {
        // Teams are joined with "|" and known sports prefixed with "~", matching the label format
        // used for team pages.
        val label = teams.joinToString("|") { (team, sport) -> if (sport != null && sport in badgeSports) "$sport~$team" else team }
        val endpoint = repository.endpoint()
        // Parsed endpoint, or null when it is not a valid URL
        val base = try {
            lw2().apply { h(null, endpoint) }.d()
        } catch (e: IllegalArgumentException) {
            null
        } ?: return null
        val url = base.g().apply { c("badges", label) }.d()
        return runCatching {
            val request = o66(n66().apply { a = url; c() })
            repository.http.newCall(request).execute().use { response ->
                check(response.P)
                val body = response.F ?: error("Empty badges")
                // Bodies larger than 64000 bytes fail the check, making the result null.
                check(!body.source().request(64001L))
                body.source().d0().parseSportsBadges()
            }
        }.getOrNull()
    }
}
