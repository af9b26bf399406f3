/*
 * Searches one provider for several alternative titles at once. It starts one child coroutine per
 * title in the given scope and waits for all of them.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import com.lagradost.cloudstream3.MainAPI

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Searches all alternative titles in parallel, pairing each title with its search result. */
internal class ExternalExtensionRunnerExecuteSearchBasedAltOutcomesClosure(
    private val alts: List<String>,
    private val runner: ExternalExtensionRunner,
    private val api: MainAPI
) : suspend (CoroutineScope) -> List<Pair<String, Any?>> {
    override suspend fun invoke(scope: CoroutineScope): List<Pair<String, Any?>> =
        alts.map { alt ->
            scope.async {
                // Each title stays paired with its result, so callers can tell which title
                // matched. Output order follows alts.
                Pair(alt, runner.trySearch(api, alt))
            }
        }.awaitAll()
}
