/*
 * Ties OkHttp requests to stream sessions: a request tagged with an IptvStreamSession goes through
 * that session's track, which registers the call and refuses it after close, while untagged
 * requests go straight on. The companion holds the single session table the process uses.
 */
package com.zenvaria.tv.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The interceptor every IPTV playback client carries: a request made through
 * [IptvStreamSession.callFactory] is tracked by its session until the response body closes, and
 * is refused once that session is closed. Other requests pass unchanged.
 */
class IptvPlaybackConnections : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val session = request.tag(IptvStreamSession::class.java) ?: return chain.proceed(request)
        // The chain's own Call is registered, so closing the session can cancel the call that is
        // in progress.
        return session.track(chain.call()) { chain.proceed(request) }
    }

    companion object {
        /** The process-wide table of IPTV stream sessions. */
        val sessions = IptvStreamSessionTable()
    }
}

/** True when [error], or one of its first 16 causes, is a request of a closed stream session. */
fun isIptvStreamSessionClosed(error: Throwable?): Boolean =
    error != null && generateSequence(error) { it.cause }
        .take(16)
        .any { it is IptvStreamSessionClosedException }
