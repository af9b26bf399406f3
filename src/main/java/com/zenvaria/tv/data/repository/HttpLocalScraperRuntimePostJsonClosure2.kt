/*
 * Sends one blocking POST of the given string as application/json through the runtime's OkHttp
 * client and parses the reply with the runtime's Gson instance. A non-2xx status or any parse
 * failure yields null instead of throwing, while I/O errors from execute() still propagate.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts [body] as JSON to [url]; yields null on a failed response or an unparsable reply.
 */
internal class HttpLocalScraperRuntimePostJsonClosure2(
    private val url: String,
    private val body: String,
    private val runtime: HttpLocalScraperRuntime
) : suspend (CoroutineScope) -> JsonObject? {
    override suspend fun invoke(scope: CoroutineScope): JsonObject? {
        val request = Request.Builder()
            .url(url)
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        // The early return null leaves invoke itself, which the inline use allows, and use still
        // closes the response first.
        return runtime.okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            try {
                // Gson gives null for empty input, so an absent or blank body also ends as null.
                runtime.gson.fromJson(response.body?.string().orEmpty(), JsonObject::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
