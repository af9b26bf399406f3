package com.zenvaria.tv.ui.screens.player

import java.util.concurrent.ConcurrentHashMap
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.internal.canParseAsIpAddress

internal class PlaybackCookieJar : CookieJar {
    private val cookiesByHost = ConcurrentHashMap<String, MutableList<Cookie>>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return
        val host = url.host
        val merged = cookiesByHost[host]?.toMutableList() ?: mutableListOf()
        val now = System.currentTimeMillis()
        cookies.forEach { incoming ->
            // Same name, domain and path replaces the stored cookie, so the newest copy wins; an
            // expired copy, as a server sends to delete a cookie, only removes it.
            merged.removeAll { isSameCookie(it, incoming) }
            if (incoming.expiresAt > now) merged += incoming
        }
        if (merged.isEmpty()) cookiesByHost.remove(host)
        else cookiesByHost[host] = merged
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val host = url.host
        val now = System.currentTimeMillis()
        val current = cookiesByHost[host]?.toList() ?: return emptyList()
        // A cookie is sent only while unexpired, domain-matched (host-only cookies need an exact
        // host, others also match its subdomains), path-matched and, when secure, only on an HTTPS
        // request.
        val valid = current.filter { cookie ->
            cookie.expiresAt > now &&
                cookie.domain.let { domain ->
                    if (cookie.hostOnly) host == domain else domainMatch(host, domain)
                } &&
                // Path matches exactly or as a prefix ending at a '/' boundary
                url.encodedPath.let { path ->
                    path == cookie.path ||
                        path.startsWith(cookie.path) && (cookie.path.endsWith("/") || path[cookie.path.length] == '/')
                } &&
                (!cookie.secure || url.isHttps)
        }
        // Expired cookies are dropped and a fresh list written back; if none survive, the host
        // entry is removed. Cookies held back only for this request's path or scheme stay stored.
        val live = current.filter { it.expiresAt > now }
        if (live.size != current.size) {
            if (live.isEmpty()) cookiesByHost.remove(host) else cookiesByHost[host] = live.toMutableList()
        }
        return valid
    }

    companion object {
        private fun isSameCookie(a: Cookie, b: Cookie): Boolean =
            a.name == b.name && a.domain == b.domain && a.path == b.path

        /** A domain cookie matches its domain and subdomains of it, never an IP address. */
        private fun domainMatch(host: String, domain: String): Boolean =
            host == domain || host.endsWith(domain) && host[host.length - domain.length - 1] == '.' && !host.canParseAsIpAddress()
    }
}
