package com.zenvaria.tv.ui.screens.player

import java.util.concurrent.ConcurrentHashMap
import unnamed.mw2
import unnamed.n41
import unnamed.o41
import unnamed.x63

internal class PlaybackCookieJar : o41 {
    private val cookiesByHost = ConcurrentHashMap<String, MutableList<n41>>()

    override fun saveFromResponse(url: mw2, cookies: List<n41>) {
        if (cookies.isEmpty()) return
        val host = url.d
        val merged = cookiesByHost[host]?.toMutableList() ?: mutableListOf()
        val now = System.currentTimeMillis()
        cookies.forEach { incoming ->
            if (incoming.c > now) {
                // Same name, domain and path replaces the stored cookie, so the newest copy wins.
                merged.removeAll { isSameCookie(it, incoming) }
                merged += incoming
            }
        }
        if (merged.isEmpty()) cookiesByHost.remove(host)
        else cookiesByHost[host] = merged
    }

    override fun loadForRequest(url: mw2): List<n41> {
        val host = url.d
        val now = System.currentTimeMillis()
        val current = cookiesByHost[host]?.toList() ?: return emptyList()
        // A cookie is sent only while unexpired, domain-matched (host-only cookies need an exact
        // host, others go through x63.o), path-matched and, when f is set, only on a request where
        // url.f() holds.
        val valid = current.filter { cookie ->
            cookie.c > now &&
                cookie.d.let { domain ->
                    if (cookie.i) host == domain else x63.o(host, domain)
                } &&
                // Path matches exactly or as a prefix ending at a '/' boundary
                url.b().let { path ->
                    path == cookie.e ||
                        path.startsWith(cookie.e) && (cookie.e.endsWith("/") || path[cookie.e.length] == '/')
                } &&
                (!cookie.f || url.f())
        }
        // Dropping filtered cookies writes back a fresh list; if none survive, the host entry is
        // removed.
        if (valid.size != current.size) {
            if (valid.isEmpty()) cookiesByHost.remove(host) else cookiesByHost[host] = valid.toMutableList()
        }
        return valid
    }

    companion object {
        private fun isSameCookie(a: n41, b: n41): Boolean =
            a.a == b.a && a.d == b.d && a.e == b.e
    }
}
