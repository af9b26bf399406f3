/*
 * Checks how the extension runner turns a CloudStream provider's callbacks into streams, how the
 * loader's plugin entry registers providers and extractors, and what becomes of a downloaded .cs3
 * that this JVM cannot dex-load. Every test starts from a fresh PluginGraph built in setUp, and
 * its runner, loader and registry all share one application context. Most providers here are
 * in-process classes, so the runner is driven without any download. Only the last test fetches a
 * file, from a loopback server that it shuts down itself.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import android.app.Application
import android.content.Context
import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.SubtitleFile
import com.lagradost.cloudstream3.metaproviders.TmdbProvider
import com.lagradost.cloudstream3.plugins.BasePlugin
import com.lagradost.cloudstream3.utils.ExtractorApi
import com.lagradost.cloudstream3.utils.ExtractorLink
import com.zenvaria.tv.core.plugin.PluginGraph
import com.zenvaria.tv.core.plugin.PluginTestServer
import com.zenvaria.tv.core.plugin.TestDiagnostics
import com.zenvaria.tv.core.plugin.cs3
import com.zenvaria.tv.domain.model.RepositoryType
import com.zenvaria.tv.domain.model.ScraperInfo
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A TMDB-keyed provider written against the stand-in: one link per call, then it may fail. */
class LoopbackTmdbProvider(private val failAfterFirstLink: Boolean = false) : TmdbProvider() {
    /**
     * This name is what the runner reports as each result's scraperName, so the first test expects
     * "Loopback".
     */
    override var name = "Loopback"
    /**
     * Every parsed request is kept here, so a test can read back the tmdbID, season and episode
     * that the runner put into the JSON it passed as data.
     */
    val received = mutableListOf<JSONObject>()

    override suspend fun loadLinks(
        data: String,
        isCasting: Boolean,
        subtitleCallback: (SubtitleFile) -> Unit,
        callback: (ExtractorLink) -> Unit
    ): Boolean {
        // The data string is parsed as a JSON object, so a runner that passed anything other than
        // JSON text would fail this call.
        val request = JSONObject(data)
        received += request
        // The subtitle URL and the link URL both embed the requested tmdbID, which lets a test tie
        // each result to its request, for example 1399 giving cdn.invalid/1399.m3u8.
        subtitleCallback(SubtitleFile("en", "https://subs.invalid/${request.get("tmdbID")}.vtt"))
        callback(
            ExtractorLink(
                source = name, name = "Loopback 1080p", url = "https://cdn.invalid/${request.get("tmdbID")}.m3u8",
                referer = "https://site.invalid/", quality = 1080
            )
        )
        // The throw comes after the first callback, so one link has already reached the runner;
        // linksFoundBeforeAProviderFailsAreKept expects that link to survive while the SD link
        // below is never sent.
        if (failAfterFirstLink) throw IllegalStateException("site changed")
        // This link sets no quality, and the first test expects it to come out with quality "".
        callback(ExtractorLink(source = name, name = "Loopback SD", url = "https://cdn.invalid/sd.mp4"))
        return true
    }
}

/** An extension entry class as an extension ships it. */
class LoopbackPlugin : BasePlugin() {
    /**
     * Records the context handed to load, so a test can check that the loader passes the
     * application.
     */
    var loadedWith: Context? = null

    fun load(context: Context) {
        loadedWith = context
        // The provider registered here is what graph.loader.providersOf returns for this plugin.
        registerMainAPI(LoopbackTmdbProvider())
        // The extractor does not appear among the returned providers; the test expects it in
        // graph.registry.
        registerExtractorAPI(object : ExtractorApi() {
            override val name = "LoopbackHost"
            override val mainUrl = "https://host.invalid"
        })
    }
}

/**
 * CloudStream extensions: the runner over providers written against the stand-in, the loader's
 * plugin entry, and the platform's dex loading, which this JVM cannot do.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExternalExtensionRunnerTest {
    /**
     * Rebuilt before every test, so registry contents from one test never reach the next.
     */
    private lateinit var graph: PluginGraph

    @Before
    fun setUp() {
        graph = PluginGraph(RuntimeEnvironment.getApplication())
    }

    @Test
    fun tmdbProviderGetsTheTitleIdentityAndItsLinksBecomeStreams() = runBlocking {
        val provider = LoopbackTmdbProvider()
        // The arguments are a TMDB id as text, the media type, season 2, episode 5 and no
        // diagnostics; the provider reads the id back as the number 1399.
        val results = graph.runner.executeApi(provider, "1399", "tv", 2, 5, null)

        assertEquals(1399, provider.received.single().getInt("tmdbID"))
        assertEquals(2, provider.received.single().getInt("season"))
        assertEquals(5, provider.received.single().getInt("episode"))
        // Quality 1080 comes out as "1080p", and the SD link, which has no quality, comes out as
        // "".
        assertEquals(listOf("1080p", ""), results.map { it.quality })
        assertEquals("https://cdn.invalid/1399.m3u8", results[0].url)
        // The link's referer is carried as a "Referer" header on the resulting stream.
        assertEquals("https://site.invalid/", results[0].headers["Referer"])
        assertEquals("Loopback", results[0].scraperName)
        assertEquals(listOf("en"), results[0].subtitles.map { it.lang })
    }

    @Test
    fun linksFoundBeforeAProviderFailsAreKept() = runBlocking {
        val provider = LoopbackTmdbProvider(failAfterFirstLink = true)
        // A movie is run with a null season and episode; the assertion on the received request
        // shows that season arrives as JSON null.
        val results = graph.runner.executeApi(provider, "603", "movie", null, null, null)
        // Only the first link is kept, and the provider's exception does not escape executeApi.
        assertEquals(listOf("https://cdn.invalid/603.m3u8"), results.map { it.url })
        assertTrue(provider.received.single().isNull("season"))
    }

    @Test
    fun searchProvidersNeedATitleWhichComesOnlyWithATmdbKey() = runBlocking {
        val searched = mutableListOf<String>()
        // A plain MainAPI rather than a TmdbProvider, so the runner could only reach it by a
        // search query.
        val provider = object : MainAPI() {
            override var name = "Search"
            // Records each query and returns null, so an empty searched list proves that search
            // was never called.
            override suspend fun search(query: String) = null.also { searched += query }
        }
        val diagnostics = TestDiagnostics()
        // With only a TMDB id and no known title, the runner returns no results and records one
        // diagnostic step instead of searching.
        assertEquals(emptyList<Any>(), graph.runner.executeApi(provider, "603", "movie", null, null, diagnostics))
        assertEquals(emptyList<String>(), searched)
        assertEquals(listOf("No title known for TMDB 603"), diagnostics.steps)
    }

    @Test
    fun diagnosticRunsRecordAProviderFailureAsAStep() = runBlocking {
        val broken = object : TmdbProvider() {
            override var name = "Broken"
            override suspend fun loadLinks(
                data: String,
                isCasting: Boolean,
                subtitleCallback: (SubtitleFile) -> Unit,
                callback: (ExtractorLink) -> Unit
            ): Boolean = throw NoClassDefFoundError("Failed resolution of: Lcom/example/Gone;")
        }
        // extractMissingClass turns the JVM descriptor in the error message, Lcom/example/Gone;,
        // into the dotted class name with a "missing class" prefix.
        assertEquals("missing class com.example.Gone", graph.runner.extractMissingClass(NoClassDefFoundError("Failed resolution of: Lcom/example/Gone;")))
        val diagnostics = TestDiagnostics()
        // coroutineScope supplies the scope that the closure object is invoked with, so the call
        // runs as a child of this runBlocking.
        val results = coroutineScope {
            ExternalExtensionRunnerExecuteWithDiagnosticsClosure2x1(true, graph.runner, broken, "603", "movie", null, null, diagnostics)
                .invoke(this)
        }
        assertEquals(emptyList<Any>(), results)
        // The thrown error yields no results and a single step that counts the links reported
        // before the failure, here 0.
        assertEquals(listOf("loadLinks failed: 0 link(s)"), diagnostics.steps)
    }

    @Test
    fun pluginEntryRegistersItsProvidersAndExtractors() {
        val plugin = LoopbackPlugin()
        // looksLikePlugin accepts the BasePlugin subclass and rejects a plain object.
        assertTrue(looksLikePlugin(plugin))
        assertFalse(looksLikePlugin(Any()))
        // providersOf calls the plugin's load with the application context, as plugin.loadedWith
        // shows, and returns the MainAPIs registered there.
        val apis = graph.loader.providersOf(plugin)
        assertEquals(listOf("Loopback"), apis.map { it.name })
        assertEquals(RuntimeEnvironment.getApplication(), plugin.loadedWith)
        assertEquals(listOf("LoopbackHost"), graph.registry.all().map { it.name })
    }

    @Test
    fun extensionsTheJvmCannotLoadRunNoProviders() = runBlocking {
        // The server is shut down in the finally block, so a failed assertion does not leave it
        // running.
        val web = PluginTestServer().apply { start() }
        try {
            web.serve("/Example.cs3", cs3())
            val scraper = ScraperInfo(id = "repo:Example", name = "Example", repoType = RepositoryType.EXTERNAL_DEX)
            // downloadExtension stores the served .cs3 under the scraper id and returns a file
            // that exists.
            assertTrue(graph.loader.downloadExtension(scraper.id, web.url("/Example.cs3"))!!.isFile)
            // DexClassLoader reads dex only on Android: here the extension yields no provider.
            assertEquals(emptyList<Any>(), graph.loader.loadExtension(scraper.id))
            // execute and executeWithDiagnostics both load the extension first, so zero providers
            // give empty results and a step named after scraper.name.
            assertEquals(emptyList<Any>(), graph.runner.execute(scraper, "603", "movie", null, null))
            val diagnostics = graph.runner.executeWithDiagnostics(scraper, "603", "movie", null, null)
            assertEquals(listOf("Loaded 0 provider(s) from Example"), diagnostics.steps)
            // For a path the server does not serve, downloadExtension returns null rather than
            // throwing.
            assertEquals(null, graph.loader.downloadExtension("repo:Missing", web.url("/Missing.cs3")))
        } finally {
            web.server.shutdown()
        }
    }
}
