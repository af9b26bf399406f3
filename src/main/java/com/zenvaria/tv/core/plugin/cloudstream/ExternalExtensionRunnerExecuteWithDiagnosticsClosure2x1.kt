/*
 * Runs one provider test for diagnostics. It chooses the runner's TMDB or search-based path by
 * isTmdb and passes both paths the same ids, season and episode. An Error or Exception from either
 * path is logged, recorded as steps in diagnostics and turned into an empty result list rather
 * than propagating.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import android.util.Log

import com.zenvaria.tv.core.plugin.TestDiagnostics
import com.zenvaria.tv.domain.model.LocalScraperResult
import com.lagradost.cloudstream3.MainAPI

import kotlinx.coroutines.CoroutineScope

/** Runs the matching diagnostic strategy, recording runtime failures as diagnostic steps. */
internal class ExternalExtensionRunnerExecuteWithDiagnosticsClosure2x1(
    private val isTmdb: Boolean,
    private val runner: ExternalExtensionRunner,
    private val api: MainAPI,
    private val tmdbId: String,
    private val mediaType: String,
    private val season: Int?,
    private val episode: Int?,
    private val diagnostics: TestDiagnostics
) : suspend (CoroutineScope) -> List<LocalScraperResult> {
    override suspend fun invoke(scope: CoroutineScope): List<LocalScraperResult> {
        return try {
            if (isTmdb) {
                runner.executeTmdbProviderWithDiagnostics(api, tmdbId, mediaType, season, episode, diagnostics)
            } else {
                runner.executeSearchBasedWithDiagnostics(api, tmdbId, mediaType, season, episode, diagnostics)
            }
        } catch (e: Error) {
            // Error subclasses, which a catch of Exception would miss, become two steps: the class
            // name, then the message cut to 300 characters.
            Log.e("ExtExtensionRunner", "Diagnostic ${api.name} error: ${e.javaClass.simpleName}: ${e.message}", e)
            diagnostics.addStep("Runtime error: ${e.javaClass.simpleName}")
            diagnostics.addStep("Detail: ${e.message?.take(300)}")
            emptyList()
        } catch (e: Exception) {
            Log.e("ExtExtensionRunner", "Diagnostic ${api.name} exception: ${e.javaClass.simpleName}: ${e.message}", e)
            // An Exception gets a single step with its class and message, the message also cut to
            // 300 characters.
            diagnostics.addStep("Runtime exception: ${e.javaClass.simpleName}: ${e.message?.take(300)}")
            emptyList()
        }
    }
}
