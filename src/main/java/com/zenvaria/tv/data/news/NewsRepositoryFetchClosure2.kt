/*
 * Performs an HTTP GET of a feed URL through the repository's OkHttp client and returns the body
 * as text; execute() blocks the calling thread.
 */
package com.zenvaria.tv.data.news

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import java.io.IOException

internal class NewsRepositoryFetchClosure2(
    private val url: String,
    private val repository: NewsRepository,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        // A browser-like User-Agent is sent, and the Accept header prefers RSS, Atom and XML while
        // still taking any type at lower weight.
        val request = Request.Builder()
            .url(url)
            .addHeader(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 11) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36",
            )
            .addHeader("Accept", "application/rss+xml, application/atom+xml, application/xml, text/xml;q=0.9, */*;q=0.8")
            .build()
        // use closes the response on every path, including the throw for a non-2xx status; a
        // missing body yields an empty string.
        repository.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            return response.body?.string().orEmpty()
        }
    }
}
