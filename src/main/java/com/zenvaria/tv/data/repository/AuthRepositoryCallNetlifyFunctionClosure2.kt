/*
 * Sends one authenticated POST with a JSON body to the given URL and returns the raw response
 * text. It throws if the status is not successful. The CoroutineScope argument is never used.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class AuthRepositoryCallNetlifyFunctionClosure2(
    private val url: String,
    private val accessToken: String,
    private val body: String,
    private val repository: AuthRepository
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $accessToken")
            .addHeader("Cache-Control", "no-cache, no-store")
            .method("POST", body.toRequestBody(repository.jsonMediaType))
            .build()
        // execute blocks the calling thread, and use closes the response even when error throws.
        return repository.okHttpClient.newCall(request).execute().use { response ->
            val responseText = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // Any status outside 2xx becomes an IllegalStateException carrying the code and
                // the processed body text.
                error("Netlify cloud sync failed (${response.code}): ${responseText.safePostgrestError()}")
            }
            responseText
        }
    }
}
