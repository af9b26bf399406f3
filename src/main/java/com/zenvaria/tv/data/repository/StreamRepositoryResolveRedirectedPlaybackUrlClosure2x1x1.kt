/*
 * Finds where a playback URL leads by sending a tiny GET through the playback OkHttp client and
 * reading the URL of the request that produced the final response. The caller's headers are
 * copied, and defaults are added only where no header of that name exists in any letter case.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.network.OkHttpProvider
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Issues a minimal ranged GET and returns the URL the request ended up at, or the original URL if unchanged.
 */
internal class StreamRepositoryResolveRedirectedPlaybackUrlClosure2x1x1(
    private val headers: Map<String, String>,
    private val url: String,
    private val repository: StreamRepository,
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        val requestHeaders = headers.toMutableMap()
        // The name check ignores case, so a caller's "user-agent" is kept and no second User-Agent
        // is added.
        if (requestHeaders.keys.none { it.equals("User-Agent", ignoreCase = true) }) {
            requestHeaders["User-Agent"] = OkHttpProvider.getUserAgent()
        }
        if (requestHeaders.keys.none { it.equals("Accept", ignoreCase = true) }) {
            requestHeaders["Accept"] = "*/*"
        }
        if (requestHeaders.keys.none { it.equals("Range", ignoreCase = true) }) {
            // Asks for bytes 0 to 1 only, so at most two bytes of body are requested.
            requestHeaders["Range"] = "bytes=0-1"
        }

        val requestBuilder = Request.Builder()
            .url(url)
            .get()
        requestHeaders.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        val request = requestBuilder.build()
        val call = OkHttpProvider.getPlaybackClient().newCall(request)
        // OkHttp's call timeout spans the whole call, including any redirects it follows.
        call.timeout().timeout(repository.STREAM_REDIRECT_RESOLUTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        call.execute().use { response ->
            val finalUrl = response.request.url.toString()
            // A blank final URL, or one equal to the input apart from case, falls back to the
            // input URL; errors from execute reach the caller.
            return finalUrl.takeIf { it.isNotBlank() && !it.equals(url, ignoreCase = true) } ?: url
        }
    }
}
