/*
 * Records HTTP traffic as an OkHttp interceptor. Each request adds one line with its method and
 * URL, then a second line with the status and body length, or with the failure.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import okhttp3.Interceptor
import okhttp3.Response

/** Records each request and its outcome into [httpLog]. */
class ExternalExtensionRunnerClosure(
    private val httpLog: MutableList<String>
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        httpLog.add("\u2192 ${request.method} ${request.url}")
        try {
            val response = chain.proceed(request)
            val code = response.code
            val contentLen = response.body?.contentLength() ?: "?"
            httpLog.add("\u2190 $code ($contentLen bytes)")
            return response
        } catch (e: Exception) {
            httpLog.add("\u2190 FAILED: ${e.javaClass.simpleName}: ${e.message?.take(80)}")
            // Rethrown after logging, so the caller still sees the failure and the log only
            // observes it.
            throw e
        }
    }
}
