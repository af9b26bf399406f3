/*
 * Probes a preference-ordered list of catch-up URLs, up to the repository's candidate limit. It
 * returns the first URL that is playable or that cannot be probed. If none qualifies, it logs a
 * diagnostic and returns null.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import kotlinx.coroutines.CoroutineScope

internal class IptvRepositoryResolvePlayableCatchupUrlClosure3(
    private val ordered: List<String>,
    private val repository: IptvRepository,
    private val channel: IptvChannel
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        for (candidate in ordered.take(repository.catchupProbeCandidateLimit)) {
            val probe = repository.probePlaybackUrl(candidate, channel.requestHeaders)
            // A null probe gives no verdict, so the URL is handed on unchecked rather than
            // skipped.
            if (probe == null) {
                System.err.println("[IPTV-Catchup] unverified, handing to player url=${repository.redactIptvUrl(candidate)}")
                return candidate
            }
            if (probe.isPlayable) {
                // The pick is labelled primary only when it equals the first URL of the full list.
                val which = if (candidate == ordered.first()) "primary" else "fallback"
                System.err.println("[IPTV-Catchup] selected $which status=${probe.statusCode} url=${repository.redactIptvUrl(candidate)}")
                return candidate
            }
            System.err.println("[IPTV-Catchup] rejected status=${probe.statusCode} reason=${probe.reason} url=${repository.redactIptvUrl(candidate)}")
            // A rate-limit status ends the whole search, so no further candidates are sent to the
            // provider.
            if (probe.statusCode in CATCHUP_RATE_LIMIT_STATUSES) {
                Diagnostics.log("Catch-up stopped: provider returned HTTP ${probe.statusCode}. Please wait before retrying.")
                return null
            }
        }
        Diagnostics.log(repository.context.getString(R.string.iptv_no_catchup))
        return null
    }
}
