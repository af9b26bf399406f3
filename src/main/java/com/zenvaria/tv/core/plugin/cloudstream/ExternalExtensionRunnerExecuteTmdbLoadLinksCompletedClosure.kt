/*
 * Asks a TMDB-based provider for its streams, filling the caller's subtitle and link lists through
 * callbacks. Unlike the search-based variant, it ignores the Boolean that loadLinks returns. The
 * result only says whether the call returned without throwing.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import android.util.Log

import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.SubtitleFile
import com.lagradost.cloudstream3.utils.ExtractorLink

import kotlinx.coroutines.CoroutineScope

/** Runs loadLinks for a TMDB provider; returns true only if the call completed without throwing. */
internal class ExternalExtensionRunnerExecuteTmdbLoadLinksCompletedClosure(
    private val api: MainAPI,
    private val data: String,
    private val links: MutableList<ExtractorLink>,
    private val runner: ExternalExtensionRunner,
    private val subtitles: MutableList<SubtitleFile>
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        var resolved = false
        try {
            api.loadLinks(
                data,
                isCasting = false,
                subtitleCallback = { subtitles.add(it) },
                callback = { links.add(it) }
            )
            // Reached only when loadLinks returns normally, whatever value it returned.
            resolved = true
        } catch (e: Exception) {
            // Failures are only warnings that report how many links were gathered before the
            // throw. Those links stay in links for the caller.
            Log.w("ExtExtensionRunner", "TmdbProvider ${api.name} loadLinks threw: ${e.javaClass.simpleName} (${links.size} links collected)")
        } catch (e: Error) {
            val missing = runner.extractMissingClass(e)
            Log.w("ExtExtensionRunner", "TmdbProvider ${api.name} loadLinks error: ${missing ?: e.message} (${links.size} links collected)")
        }
        return resolved
    }
}
