/*
 * Downloads a URL's body as text through the repository's OkHttp client. It returns null for a
 * non-success status, a missing body or any failure other than cancellation.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.network.OkHttpProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import okhttp3.CacheControl
import okhttp3.Request

    internal class CatalogRepositoryFetchUrlClosure2(private val url: String, private val repository: CatalogRepository, private val fresh: Boolean) : suspend (CoroutineScope) -> String? {
    override suspend operator fun invoke(scope: CoroutineScope): String? {
        return try {
            // When fresh is set, FORCE_NETWORK skips the HTTP cache so the server is always asked.
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", OkHttpProvider.userAgentOr("Mozilla/5.0 (Android TV; ARVIO)"))
                .apply { if (fresh) cacheControl(CacheControl.FORCE_NETWORK) }
                .build()

            val response = repository.okHttpClient.newCall(request).execute()

            // use closes the response on every path, even if reading the body throws.
            response.use { r -> if (!r.isSuccessful) null else r.body?.string() }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a null result.
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
