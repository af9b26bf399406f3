/*
 * Asks a search-based provider for the streams behind data. Each subtitle and link it reports
 * through the callbacks is appended to the caller's lists. Any Exception or Error becomes false
 * instead of escaping.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import android.util.Log

import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.SubtitleFile
import com.lagradost.cloudstream3.utils.ExtractorLink

import kotlinx.coroutines.CoroutineScope

/** Runs loadLinks for a search-based provider; any failure is logged and reported as false. */
internal class ExternalExtensionRunnerExecuteSearchBasedSuccessClosure(
    private val api: MainAPI,
    private val data: String,
    private val runner: ExternalExtensionRunner,
    private val subtitles: MutableList<SubtitleFile>,
    private val links: MutableList<ExtractorLink>
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return try {
            // The result is loadLinks' own Boolean, so links may already be collected even when it
            // returns false.
            api.loadLinks(
                data,
                isCasting = false,
                subtitleCallback = { subtitles.add(it) },
                callback = { links.add(it) }
            )
        } catch (e: Exception) {
            Log.e("ExtExtensionRunner", "SearchBased ${api.name} loadLinks threw: ${e.javaClass.simpleName}: ${e.message}", e)
            false
        } catch (e: Error) {
            // The logged text is whatever the runner's extractMissingClass returns for this error.
            // When that is null, the error message is logged instead.
            val missing = runner.extractMissingClass(e)
            Log.e("ExtExtensionRunner", "SearchBased ${api.name} loadLinks error: ${missing ?: e.message}", e)
            false
        }
    }
}
