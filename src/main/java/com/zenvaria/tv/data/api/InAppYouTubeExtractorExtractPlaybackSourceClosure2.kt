/*
 * Resolves a playable trailer source for a YouTube URL: blank URLs and URLs with no extractable
 * video ID give null, a cached source under five minutes old is returned as is, and otherwise the
 * extractor's internal resolution runs under a 30-second timeout. Timeouts and ordinary exceptions
 * are logged and become null.
 */
package com.zenvaria.tv.data.api

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/** Resolve the best playable YouTube trailer source via the internal extractor. */
internal class InAppYouTubeExtractorExtractPlaybackSourceClosure2(
    private val youtubeUrl: String,
    private val extractor: InAppYouTubeExtractor,
) : suspend (CoroutineScope) -> TrailerPlaybackSource? {
    override suspend fun invoke(scope: CoroutineScope): TrailerPlaybackSource? {
        if (youtubeUrl.isBlank()) return null
        val videoId = extractor.extractVideoId(youtubeUrl) ?: return null

        // Cached entries stay valid for five minutes.
        extractor.urlCache[videoId]?.let { cached ->
            if (System.currentTimeMillis() - cached.second < 300000L) {
                return cached.first
            }
        }

        val source = try {
            withTimeout(30000L) {
                extractor.extractPlaybackSourceInternal(videoId)
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is itself a CancellationException, so this catch must
            // come before the rethrowing one, or a timeout would propagate instead of returning
            // null.
            Log.w("InAppYouTubeExtractor", "[$videoId] extraction timed out")
            null
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w("InAppYouTubeExtractor", "[$videoId] extraction failed: ${e.message}")
            null
        }

        if (source != null) {
            // Only non-null results are cached, so a failed video is tried again on the next call.
            extractor.urlCache[videoId] = Pair(source, System.currentTimeMillis())
        } else {
            Log.w("InAppYouTubeExtractor", "[$videoId] no playable source found")
        }
        return source
    }
}
