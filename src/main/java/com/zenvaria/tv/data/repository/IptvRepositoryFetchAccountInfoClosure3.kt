package com.zenvaria.tv.data.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Fetch normalized account info for a single Stalker portal. A failed request
 * is parsed as a missing body; cancellation is passed on.
 */
internal class IptvRepositoryFetchAccountInfoClosure3(
    private val portal: StalkerPortalEntry,
    private val repository: IptvRepository
) : suspend (CoroutineScope) -> IptvAccountInfo {

    override suspend fun invoke(scope: CoroutineScope): IptvAccountInfo {
        val fingerprint = IptvAccountInfoParser.fingerprint(portal)
        // Any failure, including a missing Stalker API, yields a null body, so the parser still
        // returns account info instead of throwing.
        val raw = runCatching {
            val api = repository.getOrCreateStalkerApi(portal, persistToken = true)
                ?: return@runCatching null
            api.getAccountInfoBody()
        }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        return IptvAccountInfoParser.parseStalker(
            body = raw,
            fingerprint = fingerprint,
            nowMs = System.currentTimeMillis()
        )
    }
}
