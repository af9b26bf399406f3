/*
 * Sends a GET to the stream URL with the supplied headers through the playback client. The reply
 * status then decides whether a host success or a failure is recorded for the stream.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.network.OkHttpProvider
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

internal class StreamRepositoryWarmHttpConnectionClosure7x1(
    private val rawUrl: String,
    private val headers: Map<String, String>,
    private val repository: StreamRepository,
    private val stream: StreamSource
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val request = Request.Builder()
            .url(rawUrl)
            .get()
        // Builder.header sets the value, so a later entry with the same name replaces an earlier
        // one.
        headers.forEach { (name, value) -> request.header(name, value) }
        // execute() blocks until the reply arrives, and use closes the response. If the call
        // throws, neither a success nor a failure is recorded.
        OkHttpProvider.playbackClient.newCall(request.build()).execute().use { response ->
            if (response.isSuccessful || response.code == 206 || response.code == 416) {
                // 206 and 416 replies count as success too.
                repository.notePlaybackHostSuccess(stream)
            } else {
                // The reason carries the status code, so a 503 reply is recorded as
                // "prewarm_http_503".
                repository.notePlaybackHostFailure(stream, "prewarm_http_${response.code}")
            }
        }
    }
}
