/*
 * Adapts an OkHttp asynchronous call to a suspended coroutine. The callback resumes the given
 * continuation with the parsed JSON value, or with null on a network failure, a non-success
 * status, a missing body or a parse error.
 */
package com.zenvaria.tv.data.repository

import java.io.IOException
import java.io.Reader
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class IptvRepositoryRequestJsonUnbudgetedClosure2x2(
    private val continuation: CancellableContinuation<Any?>,
    private val guideRequest: Boolean,
    private val repository: IptvRepository,
    private val url: String,
    private val parser: ((Reader) -> Any?)?,
    private val type: Type
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Network errors are never thrown into the coroutine, so the caller only sees null. A
        // continuation that is no longer active is left untouched.
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use { resp ->
            if (!continuation.isActive) return
            if (guideRequest) {
                // This runs before the success check, so the guide budget sees every status,
                // failures included. Retry-After is passed on only when it parses as a whole
                // number.
                repository.guideRequestBudget.onResponse(url, resp.code, resp.headers["Retry-After"]?.toLongOrNull())
            }
            if (!resp.isSuccessful) {
                continuation.resume(null)
                return
            }
            val body = resp.body
            if (body == null) {
                continuation.resume(null)
                return
            }
            runCatching {
                body.charStream().use { reader ->
                    val parsed = if (parser != null) parser.invoke(reader) else repository.gson.fromJson<Any?>(reader, type)
                    if (continuation.isActive) continuation.resume(parsed)
                }
            }.onFailure { throwable ->
                System.err.println("IptvRepository: JSON request failed for ${repository.redactIptvUrl(url)}: ${throwable.message}")
                if (continuation.isActive) continuation.resume(null)
            }
        }
    }
}
