/*
 * Checks PlaybackCookieJar in two ways. First, a real OkHttpClient talks to a MockWebServer, and
 * the jar must return a cookie set with a Path only to requests under that path. Second,
 * saveFromResponse and loadForRequest are called directly to show that a newer copy replaces an
 * older one, an expired copy removes it, and a secure cookie reaches only HTTPS. Each test builds
 * its own jar.
 */
package com.zenvaria.tv.ui.screens.player

import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaybackCookieJarTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun cookiesSetByAStreamHostGoBackOnItsNextRequests() {
        // The four queued responses are served first in, first out, matching the four calls below.
        server.enqueue(MockResponse().addHeader("Set-Cookie", "session=abc; Path=/media").setBody("playlist"))
        server.enqueue(MockResponse().setBody("segment"))
        server.enqueue(MockResponse().setBody("other"))
        server.enqueue(MockResponse().setBody("segment"))
        val client = OkHttpClient.Builder().cookieJar(PlaybackCookieJar()).build()
        client.newCall(Request.Builder().url(server.url("/media/index.m3u8")).build()).execute().close()
        client.newCall(Request.Builder().url(server.url("/media/seg1.ts")).build()).execute().close()
        client.newCall(Request.Builder().url(server.url("/mediafile")).build()).execute().close()
        client.newCall(Request.Builder().url(server.url("/media/seg2.ts")).build()).execute().close()
        // The first request fetched the playlist before any cookie existed, so it is skipped and
        // the next takeRequest lines up with seg1.
        server.takeRequest()
        assertEquals("session=abc", server.takeRequest().getHeader("Cookie"))
        // "/mediafile" is not under the cookie's "/media" path.
        assertNull(server.takeRequest().getHeader("Cookie"))
        // Holding it back from that request does not forget it.
        assertEquals("session=abc", server.takeRequest().getHeader("Cookie"))
    }

    @Test
    fun newestCopyWinsAndExpiredOrSecureCookiesAreHeldBack() {
        val jar = PlaybackCookieJar()
        val url = "http://cdn.example.com/v/a.mp4".toHttpUrl()
        // Every copy shares the name "t", the domain and the path, so each save targets the same
        // stored cookie.
        fun cookie(value: String, expiresAt: Long = Long.MAX_VALUE, secure: Boolean = false): Cookie =
            Cookie.Builder().name("t").value(value).domain("cdn.example.com").path("/")
                .expiresAt(expiresAt).apply { if (secure) secure() }.build()
        jar.saveFromResponse(url, listOf(cookie("1")))
        jar.saveFromResponse(url, listOf(cookie("2")))
        assertEquals(listOf("2"), jar.loadForRequest(url).map { it.value })
        // An already expired copy, as a server sends to delete a cookie, removes the stored one.
        jar.saveFromResponse(url, listOf(cookie("old", expiresAt = 1L)))
        assertTrue(jar.loadForRequest(url).isEmpty())
        // A secure cookie is held back from plain HTTP but kept for HTTPS.
        jar.saveFromResponse(url, listOf(cookie("s", secure = true)))
        // The url here uses http, so the secure cookie stays stored but is not sent.
        assertTrue(jar.loadForRequest(url).isEmpty())
        assertEquals(listOf("s"), jar.loadForRequest("https://cdn.example.com/v/a.mp4".toHttpUrl()).map { it.value })
    }
}
