package com.zenvaria.tv.data.news

import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Headlines and the article reader through [NewsRepository], against feed and article files
 * served on loopback. Feed URLs reach the repository as the app hands them: a custom feed
 * through the stored source selection, a preset's topic feeds through its catalogue entry.
 */
@RunWith(RobolectricTestRunner::class)
class NewsRepositoryTest {
    private val server = MockWebServer()
    /**
     * Maps a request path to its canned response. The dispatcher reads it on the server's threads;
     * serve fills it before the request that needs it.
     */
    private val routes = HashMap<String, MockResponse>()
    private lateinit var repository: NewsRepository

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                routes[request.path] ?: MockResponse().setResponseCode(404)
        }
        // Port 0 lets the system pick a free port. url() reads that port back so feed URLs point
        // at this server.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The short read timeout makes a stalled response fail the test within seconds instead of
        // hanging it.
        repository = NewsRepository(OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build())
    }

    @After
    fun tearDown() = server.shutdown()

    private fun url(path: String) = "http://127.0.0.1:${server.port}$path"

    private fun serve(path: String, body: String, code: Int = 200) {
        routes[path] = MockResponse().setResponseCode(code).setBody(body)
    }

    private fun rss(vararg items: String) =
        """<?xml version="1.0"?><rss version="2.0"><channel><title>Loopback News</title>${items.joinToString("")}</channel></rss>"""

    private fun item(title: String, link: String, extra: String = "") =
        "<item><title>$title</title><link>$link</link><description>About $title</description>$extra</item>"

    @Test
    fun customFeedFromSelectionGivesItsHeadlines() = runBlocking {
        serve("/feed.xml", rss(
            item("First story", "https://news.example/a/1", "<pubDate>Tue, 05 Mar 2024 09:30:00 +0000</pubDate>"),
            item("Second story", "https://news.example/a/2"),
        ))
        // The custom feed goes through addCustom, encode and decode. The provider used is
        // therefore the one a stored selection yields, not one built by hand.
        val selection = NewsSourcePreferences.decode(
            NewsSourcePreferences.encode(
                NewsSourcePreferences.addCustom(NewsSourceSelection(emptyList()), "", url("/feed.xml"))!!
            )
        )
        val provider = selection.providers.single()

        // The !! asserts a non-null result, since headlines can return null, as the empty-feed
        // case in the cache test shows.
        val articles = repository.headlines(provider, selection.topics, forceRefresh = false)!!

        assertEquals(listOf("First story", "Second story"), articles.map { it.title })
        assertEquals(provider.id, articles.first().providerId)
        // The pubDate, with its +0000 offset, is parsed to epoch milliseconds. The second item has
        // no pubDate.
        assertEquals(1709631000000L, articles.first().publishedAt)
    }

    @Test
    fun topicRoutingUsesTopicFeedsAndClassifiesTheMainFeed() = runBlocking {
        serve("/world.xml", rss(item("World story", "https://news.example/world/1")))
        serve("/main.xml", rss(
            item("Sport story", "https://news.example/sport/2", "<category>Football</category>"),
            item("Other story", "https://news.example/misc/3"),
        ))
        val provider = p("loop", "Loop", "GB", "en", url("/main.xml"), mapOf(NewsTopic.WORLD to feed(url("/world.xml"))))

        // "Other story" matches neither requested topic and is left out.
        val articles = repository.headlines(provider, listOf(NewsTopic.WORLD, NewsTopic.SPORTS), forceRefresh = false)!!

        // WORLD comes from its own feed; SPORTS has no mapping, so the main feed is classified.
        assertEquals(listOf("World story", "Sport story"), articles.map { it.title })
    }

    @Test
    fun oneFailingSourceKeepsTheOthersAndAllFailingThrows() = runBlocking {
        serve("/main.xml", rss(item("Main story", "https://news.example/world/9")))
        // Answers 500 with an empty body, so this feed always fails.
        serve("/broken.xml", "", code = 500)
        val provider = p("mix", "Mix", "GB", "en", url("/main.xml"), mapOf(
            NewsTopic.TECH to feed(url("/broken.xml")),
            NewsTopic.WORLD to sections("world"),
        ))
        // TECH's feed fails, but WORLD is taken from the main feed's world section, so one story
        // still comes back instead of an exception.
        val kept = repository.headlines(provider, listOf(NewsTopic.TECH, NewsTopic.WORLD), forceRefresh = false)!!
        assertEquals(listOf("Main story"), kept.map { it.title })

        // Here the main feed and the only topic feed both fail. With no source left, the HTTP 500
        // error reaches the caller as an IOException.
        val broken = p("dead", "Dead", "GB", "en", url("/broken.xml"), mapOf(NewsTopic.TECH to feed(url("/broken.xml"))))
        try {
            repository.headlines(broken, listOf(NewsTopic.TECH), forceRefresh = false)
            fail("expected the feed error")
        } catch (e: java.io.IOException) {
            assertTrue(e.message!!.contains("HTTP 500"))
        }
    }

    @Test
    fun cachedFeedIsReusedUntilForcedAndEmptyFeedGivesNull() = runBlocking {
        serve("/feed.xml", rss(item("Cached", "https://news.example/c/1")))
        // A custom provider built directly. The calls below that pass only the provider use the
        // defaults for topics and forceRefresh.
        val provider = NewsProvider("custom_1", "Feed", url("/feed.xml"), "en", isCustom = true)
        repository.headlines(provider)
        repository.headlines(provider)
        // The second call is served from the repository's cache, so only one request reaches the
        // server. forceRefresh = true fetches again.
        assertEquals(1, server.requestCount)
        repository.headlines(provider, forceRefresh = true)
        assertEquals(2, server.requestCount)

        serve("/empty.xml", rss())
        // A feed with no items gives null rather than an empty list. The copy with a new url
        // misses the cache.
        assertNull(repository.headlines(provider.copy(url = url("/empty.xml"))))
    }

    @Test
    fun articleReaderExtractsBlocksFromThePage() = runBlocking {
        val paragraph = "This paragraph carries enough words to count as real article text for the reader. "
        // The page puts the image in og:image, the author in a meta tag, and the text inside
        // article after a nav block.
        serve("/a/1", """<html><head><meta property="og:image" content="https://img.example/hero.jpg">
            <meta name="author" content="Jane Writer"></head><body><nav>Menu</nav><article>
            <h2>Section heading</h2>${(1..8).joinToString("") { "<p>$it. $paragraph</p>" }}</article></body></html>""")
        val article = NewsArticle(link = url("/a/1"), title = "Story", providerId = "custom_1")

        val extracted = repository.fullArticle(article)!!

        assertEquals("https://img.example/hero.jpg", extracted.imageUrl)
        assertEquals("Jane Writer", extracted.author)
        assertTrue(extracted.blocks.any { it is ArticleBlock.Heading && it.text == "Section heading" })
        // All eight long paragraphs become Paragraph blocks, next to the h2 Heading.
        assertEquals(8, extracted.blocks.count { it is ArticleBlock.Paragraph })
        // A second open is served from the cache.
        repository.fullArticle(article)
        // The count stays at one request after the second fullArticle, since the extracted article
        // is cached.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun refusedPageIsRetriedOnceWithTheBrowserAgent() = runBlocking {
        // Replaces setUp's dispatcher. It answers 403 unless the User-Agent contains a browser
        // token, so only a retry with a browser agent gets the page.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.getHeader("User-Agent")!!.contains("Firefox")) {
                    MockResponse().setBody("<html><body><article>" +
                        (1..6).joinToString("") { "<p>Paragraph $it holds a sentence long enough to be kept by the extractor.</p>" } +
                        "</article></body></html>")
                } else {
                    MockResponse().setResponseCode(403)
                }
        }
        val extracted = repository.fullArticle(NewsArticle(link = url("/x"), title = "X", providerId = "p"))
        assertNotNull(extracted)
        // Exactly two requests are made: the refused first try and one retry. The six long
        // paragraphs then pass extraction.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun feedContentIsUsedWithoutFetchingAndTooShortPageGivesNull() = runBlocking {
        val html = (1..6).joinToString("") { "<p>Inline paragraph $it from the feed carries sentence text for reading.</p>" }
        // The article carries its text in contentHtml and points at a path that is never served.
        // The six inline paragraphs become six blocks without any fetch.
        val fromFeed = repository.fullArticle(
            NewsArticle(link = url("/never"), title = "F", providerId = "p", contentHtml = html)
        )
        assertEquals(6, fromFeed!!.blocks.size)
        assertEquals(0, server.requestCount)

        serve("/short", "<html><body><p>Too short.</p></body></html>")
        // A single short paragraph is below what the extractor keeps, so the reader gives null
        // instead of a near-empty article.
        assertNull(repository.fullArticle(NewsArticle(link = url("/short"), title = "S", providerId = "p")))
    }
}
