/*
 * Tests two helpers on the OkHttpProvider object: reading a stored DNS setting as a provider name,
 * and choosing the user agent from a global override. customUserAgent is shared state, so reset()
 * empties it after each test.
 */
package com.zenvaria.tv.network

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The stored DNS setting's reading and the user agent a request goes out with. */
class OkHttpProviderTest {
    @After
    fun reset() {
        OkHttpProvider.customUserAgent = ""
    }

    @Test
    fun dnsProviderNamesAreTrimmedAndLowerCasedAndBlankIsTheSystemResolver() {
        assertEquals("cloudflare", OkHttpProvider.parseDnsProvider("  CloudFlare "))
        for (blank in listOf(null, "", "   ")) assertEquals("system", OkHttpProvider.parseDnsProvider(blank))
    }

    @Test
    fun aCustomUserAgentReplacesTheCallersOwnUnlessItIsBlank() {
        OkHttpProvider.customUserAgent = "   "
        // Whitespace only counts as unset, so the caller's own agent is kept.
        assertEquals("ExoPlayer", OkHttpProvider.userAgentOr("ExoPlayer"))
        OkHttpProvider.customUserAgent = " VLC/3.0 "
        assertEquals("VLC/3.0", OkHttpProvider.userAgentOr("ExoPlayer"))
        assertEquals("VLC/3.0", OkHttpProvider.getUserAgent())
    }
}
