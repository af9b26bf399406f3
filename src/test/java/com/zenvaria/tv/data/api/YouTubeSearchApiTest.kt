/*
 * Checks YouTubeSearchApi against a MockWebServer: each test queues canned JSON answers, calls
 * search through the lazily built api, then inspects the parsed videos, the request bodies or the
 * thrown error. The client handed to the api has one interceptor that appends the requested host
 * to hostsAsked and then rewrites the URL onto the mock server over plain http. So every request
 * lands on the loopback server while the host the api chose is still recorded. Queued responses
 * are served in order, one per search, and takeRequest returns the request bodies in that same
 * order.
 */
package com.zenvaria.tv.data.api

import android.app.Application
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * How a search is asked of YouTube or YouTube Kids and which videos are read from the answer.
 * The API takes its client by injection; the client handed in here carries the fixed hosts to
 * the loopback server and records which host was asked.
 */
// Robolectric, though no Android class is used: coroutine failures outside a sandbox make
// kotlinx.coroutines load android.os.Build unsandboxed, which breaks later Robolectric tests.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class YouTubeSearchApiTest {
    private val server = MockWebServer()
    /**
     * Filled in request order by the interceptor. The kids test compares it as a whole list, so it
     * must start empty, which holds because JUnit builds a new test instance for each test.
     */
    private val hostsAsked = mutableListOf<String>()

    /**
     * Lazy so that server.hostName and server.port are read only when the api is first used, after
     * the test has queued its responses.
     */
    private val api by lazy {
        YouTubeSearchApi(
            OkHttpClient.Builder().addInterceptor { chain ->
                hostsAsked += chain.request().url.host
                val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }.build()
        )
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Builds a videoRenderer whose title is split into two runs, "Part " and the id, so the
     * expected titles show the runs are joined. The extra text is spliced in before the closing
     * braces to add more fields.
     */
    private fun video(id: String, extra: String) = """{"videoRenderer":{"videoId":"$id","title":{"runs":[{"text":"Part "},{"text":"$id"}]}$extra}}"""

    @Test
    fun videosAreReadInDocumentOrderOnceEachWithTheirTextsAndLength() {
        server.enqueue(
            MockResponse().setBody(
                """{"contents":{"sectionListRenderer":{"contents":[
                  ${video("a", ""","lengthText":{"simpleText":"1:02:03"},"ownerText":{"runs":[{"text":"Chan A"}]},
                      "viewCountText":{"simpleText":"5 views"},"thumbnail":{"thumbnails":[{"url":"small"},{"url":"large"}]}""")},
                  {"channelRenderer":{"channelId":"UC1","title":{"simpleText":"A channel"}}},
                  {"shelfRenderer":{"content":{"items":[
                    {"compactVideoRenderer":{"videoId":"b","title":{"simpleText":"B"},"lengthText":{"simpleText":"LIVE"},
                      "longBylineText":{"runs":[{"text":"Chan B"}]}}},
                    ${video("a", "")},
                    {"videoRenderer":{"videoId":"untitled"}}]}}},
                  ${video("c", ""","lengthText":{"simpleText":"4:05"},"shortBylineText":{"runs":[{"text":"Chan C"}]},"shortViewCountText":{"simpleText":"1K"}""")}
                ]}}}"""
            )
        )
        // The expected list traces as follows. "a" comes first, with 1:02:03 read as 1*3600 + 2*60
        // + 3 = 3723 seconds and its last thumbnail url, "large". The channelRenderer yields
        // nothing. "b" is found inside the shelf; its LIVE length gives null seconds and its
        // channel comes from longBylineText. The second "a" is skipped as a repeat, and "untitled"
        // is dropped for lack of a title. "c" reads 4:05 as 245 seconds and takes its channel and
        // views from the short variants.
        val videos = runBlocking { api.search("trailer", YouTubeKidsCorpus.NONE) }
        assertEquals(
            listOf(
                YouTubeSearchVideo("a", "Part a", "Chan A", "1:02:03", 3723, "5 views", "large"),
                YouTubeSearchVideo("b", "B", "Chan B", "LIVE", null, null, null),
                YouTubeSearchVideo("c", "Part c", "Chan C", "4:05", 245, "1K", null),
            ),
            videos
        )
    }

    @Test
    fun aKidsSearchGoesToYouTubeKidsWithItsCorpusAndARegularOneAsksForVideosOnly() {
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setBody("{}"))
        // Each search consumes one queued "{}" body, which yields no videos but still leaves the
        // request recorded.
        runBlocking { api.search("dinosaurs", YouTubeKidsCorpus.YOUNGER) }
        runBlocking { api.search("dinosaurs", YouTubeKidsCorpus.NONE) }
        assertEquals(listOf("www.youtubekids.com", "www.youtube.com"), hostsAsked)

        val kids = JsonParser.parseString(server.takeRequest().body.readUtf8()).asJsonObject
        val kidsClient = kids.getAsJsonObject("context").getAsJsonObject("client")
        assertEquals("WEB_KIDS", kidsClient.get("clientName").asString)
        assertEquals(
            "KIDS_CORPUS_PREFERENCE_YOUNGER",
            kidsClient.getAsJsonObject("kidsAppInfo").getAsJsonObject("contentSettings").get("corpusPreference").asString
        )
        // The kids request carries its corpus inside the client's kidsAppInfo and sends no params
        // field. The regular request below carries the fixed params string next to the query.
        assertFalse(kids.has("params"))

        val web = JsonParser.parseString(server.takeRequest().body.readUtf8()).asJsonObject
        assertEquals("WEB", web.getAsJsonObject("context").getAsJsonObject("client").get("clientName").asString)
        assertEquals("EgIQAQ==", web.get("params").asString)
        assertEquals("dinosaurs", web.get("query").asString)
    }

    @Test
    fun anErrorStatusFailsTheSearch() {
        // A 429 answer must surface as an IOException with the message "HTTP 429" rather than as
        // an empty result. The fail call runs only if search returns normally.
        server.enqueue(MockResponse().setResponseCode(429))
        try {
            runBlocking { api.search("x", YouTubeKidsCorpus.NONE) }
            fail("an error status read as no results")
        } catch (e: java.io.IOException) {
            assertEquals("HTTP 429", e.message)
        }
    }
}
