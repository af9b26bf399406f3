/*
 * Performs one blocking GET through the runtime's shared OkHttp client and returns the response
 * body as text. A default browser User-Agent goes into the map first and the caller's headers are
 * merged over it, so a caller entry under the exact key "User-Agent" replaces it. Any non-2xx
 * status throws IllegalStateException naming the code and URL.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import okhttp3.Headers
import okhttp3.Request

/**
 * Fetches [url] as text with a browser User-Agent, which the caller's [headers] may override.
 */
internal class HttpLocalScraperRuntimeGetTextClosure2(
    private val url: String,
    private val runtime: HttpLocalScraperRuntime,
    private val headers: Map<String, String>
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        val merged = mutableMapOf(
            "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/143.0.0.0 Safari/537.36"
        )
        // Map keys match case-sensitively, so a caller key "user-agent" would be sent as a second
        // header rather than replacing the default.
        merged.putAll(headers)
        val headerBuilder = Headers.Builder()
        merged.forEach { (k, v) -> headerBuilder.add(k, v) }

        val request = Request.Builder()
            .url(url)
            .headers(headerBuilder.build())
            .build()

        // execute() blocks the calling thread, and use closes the response on every path,
        // including the error thrown on the next line.
        return runtime.okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code} for $url")
            // A missing body yields an empty string, so the result is never null.
            response.body?.string().orEmpty()
        }
    }
}
