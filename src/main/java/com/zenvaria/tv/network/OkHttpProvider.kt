/*
 * Keeps mutable settings in volatile fields that are read at request time, and builds clients
 * around one shared Dns object. The playback client is built once, lazily, and reused; each Coil
 * loader gets its own client but the same resolver. The user agent is chosen in order: the custom
 * value, then the caller's fallback or the platform agent, then a fixed default. Example:
 * parseDnsProvider(" System ") gives "system", and a blank value gives the same.
 */
package com.zenvaria.tv.network

import android.content.Context
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * Process-wide HTTP settings shared by playback, image loading and the live-TV code: the chosen
 * DNS provider, the user agent and the playback client.
 */
object OkHttpProvider {

    /** The stored name of the system resolver, which is also the default. */
    const val DNS_PROVIDER_SYSTEM = "system"

    /**
     * The DNS provider in use, as [parseDnsProvider] normalises the stored setting. Only the
     * system resolver is known here, so every value resolves through it.
     */
    @Volatile
    var dnsProvider: String = DNS_PROVIDER_SYSTEM

    /** A user agent chosen in settings; blank means none, so callers fall back to their own. */
    @Volatile
    var customUserAgent: String = ""

    /**
     * The resolver every app client uses. Clients hold this one instance, so a change of provider
     * reaches clients built earlier; the system resolver answers for every provider known here.
     */
    val dns: Dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
    }

    /** Client for stream probing and redirect resolution: follows redirects, short connect timeout. */
    val playbackClient: OkHttpClient by lazy {
        // Built on first access and shared after that. Redirects are followed, including switches
        // between HTTP and HTTPS, and failed connections are retried.
        OkHttpClient.Builder()
            .dns(dns)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()
    }

    /** Same client as [playbackClient], for callers that ask for it by method. */
    @JvmName("playbackClientInstance")
    fun getPlaybackClient(): OkHttpClient = playbackClient

    /** Lower-cased, trimmed provider name; blank becomes [DNS_PROVIDER_SYSTEM]. */
    fun parseDnsProvider(value: String?): String =
        value?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() } ?: DNS_PROVIDER_SYSTEM

    /** The custom user agent when one is set, otherwise [fallback]. */
    fun userAgentOr(fallback: String): String = customUserAgent.trim().ifEmpty { fallback }

    /** The custom user agent when one is set, otherwise the platform's HTTP agent. */
    fun getUserAgent(): String =
        userAgentOr(System.getProperty("http.agent")?.takeIf { it.isNotBlank() } ?: DEFAULT_USER_AGENT)

    /**
     * A Coil image loader whose HTTP client resolves through [dns], with a memory cache and a
     * disk cache under the app's cache directory.
     */
    fun createCoilImageLoader(context: Context): ImageLoader {
        // Uses the application context when there is one, so the loader and its cache directory
        // hold no activity.
        val appContext = context.applicationContext ?: context
        return ImageLoader.Builder(appContext)
            .okHttpClient {
                // Coil calls this lambda when it first needs a client. It has longer timeouts than
                // the playback client and OkHttp's default redirect handling.
                OkHttpClient.Builder()
                    .dns(dns)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()
            }
            .memoryCache { MemoryCache.Builder(appContext).maxSizePercent(0.25).build() }
            .diskCache {
                // Uses a fixed subdirectory of the app cache directory, with a size limit of two
                // percent of disk space as Coil measures it.
                DiskCache.Builder()
                    .directory(appContext.cacheDir.resolve("image_cache"))
                    .maxSizePercent(0.02)
                    .build()
            }
            .crossfade(true)
            .build()
    }

    /**
     * Used only when the http.agent system property is missing or blank.
     */
    private const val DEFAULT_USER_AGENT = "Dalvik/2.1.0 (Linux; U; Android)"
}
