/*
 * Keeps per-host cool-down deadlines in one map. The network interceptor writes a deadline
 * whenever a response asks for back-off, and the preflight interceptor reads it before the next
 * request to that host. Host names are lower-cased, so entries match whatever the case of the URL.
 * A playback client gets the refusing preflight and other clients get the waiting one.
 */
package com.zenvaria.tv.network

import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the app from adding to an IPTV provider's load once the provider has asked it to back
 * off: an answer 429 (too many requests), 503 or 509 puts the provider's host in a cool-down
 * ([iptvProviderCooldownMs]). During it, playback requests fail at once, so the
 * player can fail over instead of waiting; other requests wait for the cool-down to end.
 */
class IptvProviderRequestGuard {
    /**
     * Maps a host to the wall-clock millisecond its cool-down ends. Entries are overwritten but
     * never removed, so an expired entry reads as a negative wait.
     */
    private val coolDownUntil = ConcurrentHashMap<String, Long>()

    /** Application interceptor checked before each request of a client. */
    fun preflightInterceptor(playback: Boolean): Interceptor = Interceptor { chain ->
        val host = chain.request().url.host.lowercase(Locale.US)
        val waitMs = (coolDownUntil[host] ?: 0L) - System.currentTimeMillis()
        if (waitMs > 0L) {
            if (playback) throw IptvProviderRequestPausedException(host, waitMs)
            // Blocks the calling thread for the rest of the cool-down, then sends the request
            // without checking again.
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
        val host = response.request.url.host.lowercase(Locale.US)
        val now = System.currentTimeMillis()
        // This is the time left on a cool-down still running, or 0 once it has passed, so repeated
        // back-off answers during one cool-down double it.
        val previous = ((coolDownUntil[host] ?: 0L) - now).coerceAtLeast(0L)
        val coolDown = iptvProviderCooldownMs(response.code, response.header("Retry-After")?.trim()?.toLongOrNull(), previous)
        // Only back-off answers write here, so an ordinary answer leaves a running cool-down in
        // place.
        if (coolDown > 0L) coolDownUntil[host] = now + coolDown
    }

    companion object {
        /** The guard every IPTV playback client shares, so one back-off covers all of them. */
        val shared = IptvProviderRequestGuard()
    }
}

/** Thrown instead of a playback request while its provider [host] is cooling down. */
class IptvProviderRequestPausedException(val host: String, val waitMs: Long) :
    IOException("IPTV provider $host asked to wait ${(waitMs + 999) / 1000}s")

private const val DEFAULT_COOL_DOWN_MS = 30_000L
private const val MAX_COOL_DOWN_MS = 10 * 60_000L

/**
 * How long to leave a provider alone after it answered [code]: none for ordinary answers; for
 * 429, 503 and 509 its Retry-After ([retryAfterSeconds]) when given, else twice a cool-down still
 * running ([previousCooldownMs]) or thirty seconds, at most ten minutes.
 */
fun iptvProviderCooldownMs(code: Int, retryAfterSeconds: Long?, previousCooldownMs: Long): Long {
    if (code != 429 && code != 503 && code != 509) return 0L
    // Example: a 429 with Retry-After 5 gives 5000 ms. Without a Retry-After and with 12 s still
    // running, it gives 24000. With 400 s running, 800000 is capped at 600000. A Retry-After that
    // is 0, negative or not a number falls through to the doubling.
    val wanted = retryAfterSeconds?.takeIf { it > 0L }?.times(1000L)
        ?: (previousCooldownMs * 2).takeIf { it > 0L }
        ?: DEFAULT_COOL_DOWN_MS
    return wanted.coerceIn(1_000L, MAX_COOL_DOWN_MS)
}

/** True when [error] or one of its causes is a request refused during a provider's cool-down. */
fun isIptvProviderRequestPaused(error: Throwable?): Boolean =
    generateSequence(error) { it.cause }.take(16).any { it is IptvProviderRequestPausedException }
