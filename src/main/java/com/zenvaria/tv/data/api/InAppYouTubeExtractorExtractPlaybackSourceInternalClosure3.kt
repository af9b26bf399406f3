/*
 * Parses each (client key, priority, manifest URL) HLS manifest concurrently on the IO dispatcher
 * and wraps each parsed variant in a ManifestCandidate. Manifests that throw or yield no variant
 * are dropped. The tallest candidate, with the highest bandwidth among equal heights, is then
 * written into the shared bestManifest reference for the caller to read. The comparison starts
 * from whatever that reference already holds, so an earlier value is replaced only by a strictly
 * better candidate. Priority is carried along but not compared.
 */
package com.zenvaria.tv.data.api

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class InAppYouTubeExtractorExtractPlaybackSourceInternalClosure3(
    private val manifestUrls: List<Triple<String, Int, String>>,
    private val extractor: InAppYouTubeExtractor,
    private val bestManifest: AtomicReference<ManifestCandidate?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // awaitAll returns the results in manifestUrls order, and each triple destructures as
        // client key, priority and manifest URL.
        val resolutions = manifestUrls.map { (clientKey, priority, manifestUrl) ->
            scope.async(Dispatchers.IO) {
                try {
                    extractor.parseHlsManifest(manifestUrl)?.let { variant ->
                        ManifestCandidate(
                            clientKey = clientKey,
                            priority = priority,
                            manifestUrl = manifestUrl,
                            variantUrl = variant.url,
                            height = variant.height,
                            bandwidth = variant.bandwidth,
                        )
                    }
                }
                // Manifest resolution failure excludes this client
                // from being picked.
                catch (c: CancellationException) {
                    throw c
                } catch (e: Exception) {
                    null
                }
            }
        }.awaitAll().filterNotNull()

        // Take the candidate with the highest (height, bandwidth) tuple.
        // Tie-break on bandwidth so two manifests with the same height
        // prefer the higher-bitrate encode.
        for (resolution in resolutions) {
            val current = bestManifest.get()
            // Example: with 1080p at 4 Mbps stored, 1080p at 5 Mbps replaces it but 720p at 9 Mbps
            // does not; exact ties keep the earlier entry.
            if (current == null ||
                resolution.height > current.height ||
                (resolution.height == current.height && resolution.bandwidth > current.bandwidth)
            ) {
                bestManifest.set(resolution)
            }
        }
    }
}
