package com.zenvaria.tv.data.api

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Run a single client request and return the client paired with its
 * player response, or null on any failure. Sets [keyRejected] if the
 * error message mentions 401 or 403.
 */
internal class InAppYouTubeExtractorExtractPlaybackSourceInternalClientJobsClosure2x1x1(
    private val extractor: InAppYouTubeExtractor,
    private val apiKey: String,
    private val videoId: String,
    private val client: YouTubeClient,
    private val watchConfig: WatchConfig,
    private val keyRejected: AtomicReference<Boolean?>,
) : suspend (CoroutineScope) -> Pair<YouTubeClient, Map<String, Any?>>? {
    override suspend fun invoke(scope: CoroutineScope): Pair<YouTubeClient, Map<String, Any?>>? {
        return try {
            val json = extractor.fetchPlayerResponse(
                apiKey,
                videoId,
                client,
                watchConfig.visitorData,
                null,
            )
            // A failed request returns null instead of throwing, so one client failing does not
            // cancel the sibling requests.
            Pair(client, json)
        } catch (c: CancellationException) {
            // Cancellation must propagate to the parent coroutine.
            throw c
        } catch (e: Exception) {
            // The catch above already takes CancellationException, so this check guards against
            // other subclasses reaching this branch.
            if (e is CancellationException) throw e
            val msg = e.message ?: ""
            // The 401/403 check is a substring match on the message text. Any message containing
            // those digits also flags the key.
            if (msg.contains("401") || msg.contains("403")) {
                keyRejected.set(true)
            }
            null
        }
    }
}
