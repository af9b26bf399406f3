package com.zenvaria.tv.network

import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the app from adding to an IPTV provider's load once the provider has asked it to back
 * off: an answer 429 (too many requests) or 503 puts the provider's host in a cool-down (its
 * Retry-After, else [DEFAULT_COOL_DOWN_MS]). During it, playback requests fail at once, so the
 * player can fail over instead of waiting; other requests wait for the cool-down to end.
 */
class IptvProviderRequestGuard {
    private val coolDownUntil = ConcurrentHashMap<String, Long>()

    /** Application interceptor checked before each request of a client. */
    fun preflightInterceptor(playback: Boolean): Interceptor = Interceptor { chain ->
        val host = chain.request().url.host.lowercase(Locale.US)
        val waitMs = (coolDownUntil[host] ?: 0L) - System.currentTimeMillis()
        if (waitMs > 0L) {
            if (playback) throw IOException("IPTV provider $host asked to wait ${(waitMs + 999) / 1000}s")
            Thread.sleep(waitMs)
        }
        chain.proceed(chain.request())
    }

    /** Network interceptor that notes a provider's back-off answers. */
    fun playbackInterceptor(): Interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        noteResponse(response)
        response
    }

    private fun noteResponse(response: Response) {
        if (response.code != 429 && response.code != 503) return
        val retryAfterMs = response.header("Retry-After")?.trim()?.toLongOrNull()?.times(1000L)
        val coolDown = (retryAfterMs ?: DEFAULT_COOL_DOWN_MS).coerceIn(1_000L, MAX_COOL_DOWN_MS)
        coolDownUntil[response.request.url.host.lowercase(Locale.US)] = System.currentTimeMillis() + coolDown
    }

    companion object {
        private const val DEFAULT_COOL_DOWN_MS = 30_000L
        private const val MAX_COOL_DOWN_MS = 10 * 60_000L

        /** The guard every IPTV playback client shares, so one back-off covers all of them. */
        val shared = IptvProviderRequestGuard()
    }
}
