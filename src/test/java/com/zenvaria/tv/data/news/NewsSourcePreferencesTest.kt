/*
 * Covers NewsSourcePreferences, which turns a NewsSourceSelection of preset ids, topics and custom
 * feeds into stored JSON and back, and also applies the edits made to it. A selection goes through
 * addCustom, toggle, toggleTopic or removeCustom and then encode. decode must rebuild it while
 * dropping anything it does not recognise. Defaults come from the device Locale when nothing valid
 * is stored. The last test checks how the chosen topics split providers into shown and uncovered
 * ones.
 */
package com.zenvaria.tv.data.news

import java.net.InetAddress
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** News source settings: the stored selection of presets, topics and custom feeds. */
@RunWith(RobolectricTestRunner::class)
class NewsSourcePreferencesTest {

    @Test
    fun addedFeedIsProbedAndSurvivesTheStoredRoundTrip() = runBlocking {
        val server = MockWebServer()
        // A local feed server for this test only, shut down in the finally block.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.enqueue(MockResponse().setBody(
            "<rss><channel><title>My Feed</title><item><title>T</title><link>https://n.example/1</link></item></channel></rss>"
        ))
        try {
            val start = NewsSourcePreferences.decode(null)
            // A blank name is allowed. probeFeed below reads the feed's title from the served
            // channel.
            val added = NewsSourcePreferences.addCustom(start, "", "http://127.0.0.1:${server.port}/rss")!!
            val custom = added.customProviders.single()

            assertEquals("My Feed", NewsRepository(OkHttpClient()).probeFeed(custom))

            val withTopic = NewsSourcePreferences.toggleTopic(added, NewsTopic.TECH)
            val stored = NewsSourcePreferences.decode(NewsSourcePreferences.encode(withTopic))
            // Encoding and then decoding gives an equal selection, topics included.
            assertEquals(withTopic, stored)
            // The custom feed's id is appended after the default selection.
            assertEquals(start.selectedIds + custom.id, stored.selectedIds)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun defaultsFollowTheDeviceCountry() {
        val saved = Locale.getDefault()
        try {
            // Defaults are read from Locale at decode time, so the locale is swapped here and
            // restored in finally to leave other tests unaffected.
            Locale.setDefault(Locale.US)
            // Unparseable JSON falls back to the same country defaults as null does.
            assertEquals(listOf("fox", "npr", "cbsnews", "bbc"), NewsSourcePreferences.decode("not json").selectedIds)
            // An empty locale has no country, which gives the fallback preset list.
            Locale.setDefault(Locale("", ""))
            assertEquals(listOf("fox", "sky", "bbc"), NewsSourcePreferences.decode(null).selectedIds)
        } finally {
            Locale.setDefault(saved)
        }
        // defaultsFor takes a lowercase country code directly.
        assertEquals(listOf("rte", "bbc", "aljazeera"), NewsProviders.defaultsFor("ie"))
    }

    @Test
    fun decodeDropsUnknownIdsTopicsAndForeignCustomEntries() {
        val json = """{"selected":["bbc","gone","custom_1","bbc"],"topics":["tech","nope","world"],
            "custom":[{"id":"custom_1","url":"https://feeds.example/rss"},{"id":"evil","url":"https://x.example/rss"},
            {"id":"custom_2","url":"ftp://x.example/rss"}]}"""
        val selection = NewsSourcePreferences.decode(json)
        // "gone" is unknown and the second preset id is a repeat, so both are dropped; the valid
        // custom id is kept.
        assertEquals(listOf("bbc", "custom_1"), selection.selectedIds)
        // "nope" is dropped, and the topics come back in WORLD, TECH order even though they were
        // stored as tech, world.
        assertEquals(listOf(NewsTopic.WORLD, NewsTopic.TECH), selection.topics)
        // Of the three custom entries, only the one with a custom_ id and an https URL survives.
        // With no stored name, it is named after its host.
        assertEquals("feeds.example", selection.customProviders.single().name)
        // An object with no selected list yields an empty selection, not the defaults.
        assertTrue(NewsSourcePreferences.decode("{}").selectedIds.isEmpty())
    }

    @Test
    fun addingRejectsBadUrlsAndReselectsAKnownFeed() {
        val empty = NewsSourceSelection(emptyList())
        assertNull(NewsSourcePreferences.addCustom(empty, "", "not a host"))
        assertEquals("https://feeds.example/rss", NewsSourcePreferences.normalizeFeedUrl("feeds.example/rss"))
        val added = NewsSourcePreferences.addCustom(empty, " ", "https://www.ynet.co.il/rss")!!
        val feed = added.customProviders.single()
        assertEquals("he", feed.language)
        assertEquals("ynet.co.il", feed.name)
        // Adding a feed that is already present returns the same instance, unchanged.
        assertSame(added, NewsSourcePreferences.addCustom(added, "", "https://www.ynet.co.il/rss"))
        val deselected = NewsSourcePreferences.toggle(added, feed.id)
        // Re-adding a deselected feed, even written without a scheme, selects its existing id
        // instead of creating a new entry.
        assertEquals(listOf(feed.id), NewsSourcePreferences.addCustom(deselected, "", "www.ynet.co.il/rss")!!.selectedIds)
        assertTrue(NewsSourcePreferences.removeCustom(added, feed.id).customProviders.isEmpty())
    }

    @Test
    fun topicFilterHidesSourcesWithoutThatTopic() {
        val selection = NewsSourceSelection(listOf("bbc", "ynet_flash"), topics = listOf(NewsTopic.GAMING))
        // BBC classifies its main feed, so it covers any topic; the flash feed does not classify.
        assertEquals(listOf("bbc"), selection.shownProviders.map { it.id })
        // Providers that cannot serve any chosen topic are listed as uncovered instead of being
        // shown.
        assertEquals(listOf("ynet_flash"), selection.uncoveredProviders.map { it.id })
    }
}
