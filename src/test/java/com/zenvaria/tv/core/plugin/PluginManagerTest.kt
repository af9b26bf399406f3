/*
 * Exercises PluginManager against PluginTestServer and a PluginGraph built on the Robolectric
 * application. It covers adding, refreshing and removing JavaScript and CloudStream repositories,
 * switching and running scrapers, and reading the plugin DataStore when its stored JSON is
 * damaged. setUp starts the server and clears all stored plugin data before each test, and
 * tearDown shuts the server down. Files are registered with serve before the manager fetches them,
 * and serving the same path again replaces what the next fetch gets.
 */
package com.zenvaria.tv.core.plugin

import android.app.Application
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.local.pluginDataStore
import com.zenvaria.tv.domain.model.RepositoryType
import com.zenvaria.tv.domain.model.ScraperInfo
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Repositories and scrapers through [PluginManager]: a JavaScript repository and a CloudStream
 * repository served on loopback, added by URL as the user types it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PluginManagerTest {
    private val web = PluginTestServer()
    private lateinit var graph: PluginGraph
    /**
     * A getter, so it reads graph.manager only after setUp has built the graph; touching it
     * earlier would hit the uninitialised lateinit.
     */
    private val manager get() = graph.manager

    @Before
    fun setUp() = runBlocking {
        web.start()
        graph = PluginGraph(RuntimeEnvironment.getApplication())
        graph.dataStore.clearAll()
    }

    @After
    fun tearDown() = web.server.shutdown()

    /**
     * Builds a JavaScript repository manifest with one scraper per id, each fetched from <id>.js,
     * supporting only movie and mp4. For example, jsManifest("one") lists "Scraper one" with code
     * at one.js.
     */
    private fun jsManifest(vararg ids: String) =
        """{"name":"Loopback JS","description":"test","scrapers":[${ids.joinToString(",") { id ->
            """{"id":"$id","name":"Scraper $id","version":"1.0","filename":"$id.js","supportedTypes":["movie"],"formats":["mp4"]}"""
        }}]}"""

    @Test
    fun jsRepositoryInstallsItsScrapersWhichCanBeSwitchedAndRemoved() = runBlocking {
        web.serve("/js/manifest.json", jsManifest("one", "two"))
        web.serve("/js/one.js", "function getStreams() { return []; }")
        web.serve("/js/two.js", "function getStreams() { return [1]; }")

        // getOrThrow turns a failed add into the test's exception.
        val repo = manager.addRepository(web.url("/js/manifest.json")).getOrThrow()
        assertEquals("Loopback JS", repo.name)
        assertEquals(RepositoryType.JAVASCRIPT, repo.type)
        assertEquals(2, repo.scraperCount)
        assertEquals(listOf(repo), manager.repositories.first())
        val scrapers = manager.scrapers.first()
        assertEquals(listOf("Scraper one", "Scraper two"), scrapers.map { it.name })
        // New scrapers start enabled, belong to the repository and take the manifest's
        // supportedTypes.
        assertTrue(scrapers.all { it.repoId == repo.id && it.enabled && it.types == listOf("movie") })

        manager.toggleScraper(scrapers[0].id, false)
        // Only the switched scraper changes, and the list keeps its order.
        assertEquals(listOf(false, true), manager.scrapers.first().map { it.enabled })

        manager.removeRepository(repo.id)
        assertEquals(emptyList<Any>(), manager.repositories.first())
        assertEquals(emptyList<Any>(), manager.scrapers.first())
        // Removing the repository also deletes its code from filesDir/plugin_code; a missing
        // folder counts as empty.
        val codeDir = File(RuntimeEnvironment.getApplication().filesDir, "plugin_code")
        assertEquals(0, codeDir.listFiles()?.size ?: 0)
    }

    @Test
    fun refreshingReplacesTheRepositoryScrapersAndLeavesOthers() = runBlocking {
        web.serve("/a/manifest.json", jsManifest("one", "two"))
        web.serve("/a/one.js", "a1")
        web.serve("/a/two.js", "a2")
        web.serve("/b/manifest.json", jsManifest("three"))
        web.serve("/b/three.js", "b3")
        // Two repositories, so the refresh of a can be seen to leave b's scraper alone.
        val a = manager.addRepository(web.url("/a/manifest.json")).getOrThrow()
        manager.addRepository(web.url("/b/manifest.json")).getOrThrow()

        // The repository drops a scraper; its code file that no longer downloads is skipped too.
        web.serve("/a/manifest.json", jsManifest("two"))
        // Refreshing re-reads the manifest at the stored URL and replaces only repository a's
        // scrapers.
        val refreshed = manager.refreshRepository(a.id).getOrThrow()
        assertEquals(1, refreshed.scraperCount)
        // Sorted, because the order across repositories isn't what is being checked.
        assertEquals(listOf("Scraper three", "Scraper two"), manager.scrapers.first().map { it.name }.sorted())
        assertEquals(2, manager.repositories.first().size)
    }

    @Test
    fun addressesThatServeNoRepositoryAreRefusedAndNothingIsStored() = runBlocking {
        web.serve("/page.html", "<html>not a repository</html>")
        web.serve("/other.json", """{"name":"no scrapers here"}""")
        // An unparseable address, a 404, an HTML page and JSON without scrapers each give a failed
        // Result rather than throwing.
        assertTrue(manager.addRepository("not a url").isFailure)
        assertTrue(manager.addRepository(web.url("/missing.json")).isFailure)
        assertTrue(manager.addRepository(web.url("/page.html")).isFailure)
        assertTrue(manager.addRepository(web.url("/other.json")).isFailure)
        assertEquals(emptyList<Any>(), manager.repositories.first())
        // An unknown repository id also fails instead of throwing.
        assertTrue(manager.refreshRepository("unknown").isFailure)
    }

    @Test
    fun cloudStreamRepositoryDownloadsItsExtensions() = runBlocking {
        // One plugin list is relative and the other a root path that returns 404; the missing list
        // is skipped and the repository is still added.
        web.serve("/cs/repo.json", """{"name":"Loopback CS","pluginLists":["plugins.json","/cs/missing.json"]}""")
        web.serve(
            "/cs/plugins.json",
            """[
              {"internalName":"Movies","name":"Movie Site","url":"${web.url("/cs/Movies.cs3")}","version":3,"status":1,"tvTypes":["Movie","AnimeMovie"],"iconUrl":"icon.png"},
              {"internalName":"Shows","name":"Show Site","url":"${web.url("/cs/Shows.cs3")}","version":1,"status":0,"tvTypes":["TvSeries","Unknown"]},
              {"internalName":"Gone","name":"Gone","url":"${web.url("/cs/Gone.cs3")}","version":1,"status":1},
              {"name":"No internal name","url":"${web.url("/cs/x.cs3")}"}
            ]"""
        )
        // Only Movies and Shows have files; Gone's download gets a 404 and the entry without
        // internalName is dropped, which leaves two scrapers.
        web.serve("/cs/Movies.cs3", cs3())
        web.serve("/cs/Shows.cs3", cs3())

        val repo = manager.addRepository(web.url("/cs/repo.json")).getOrThrow()
        assertEquals(RepositoryType.EXTERNAL_DEX, repo.type)
        assertEquals(2, repo.scraperCount)
        val scrapers = manager.scrapers.first().sortedBy { it.name }
        assertEquals(listOf("Movie Site", "Show Site"), scrapers.map { it.name })
        val movies = scrapers[0]
        // Extension scraper ids join the repository id and internalName with a colon.
        assertEquals("${repo.id}:Movies", movies.id)
        // Movie and AnimeMovie both map to movie, which is listed once; TvSeries maps to tv.
        assertEquals(listOf("movie"), movies.types)
        // The numeric version is stored as a string.
        assertEquals("3", movies.version)
        assertEquals(RepositoryType.EXTERNAL_DEX, movies.repoType)
        // Status 0 marks a broken extension; an unknown type name is dropped.
        assertFalse(scrapers[1].available)
        assertEquals(listOf("tv"), scrapers[1].types)
        // The downloaded .cs3 is kept as a file the loader finds by scraper id, and removing the
        // repository deletes it.
        val file = graph.loader.extensionFile(movies.id)
        assertTrue(file.isFile)

        manager.removeRepository(repo.id)
        assertFalse(file.exists())
    }

    @Test
    fun extensionsOverTheSizeLimitOrWithoutManifestAreNotInstalled() = runBlocking {
        web.serve("/cs/repo.json", """{"name":"Big","pluginLists":["plugins.json"]}""")
        web.serve(
            "/cs/plugins.json",
            """[{"internalName":"Big","name":"Big","url":"${web.url("/cs/Big.cs3")}"},
                {"internalName":"Plain","name":"Plain","url":"${web.url("/cs/Plain.cs3")}"}]"""
        )
        // 10,485,761 bytes, one more than 10 × 1024 × 1024.
        web.serve("/cs/Big.cs3", ByteArray(10 * 1024 * 1024 + 1))
        // Not a zip, so no manifest can be read from it.
        web.serve("/cs/Plain.cs3", "not a zip")
        val repo = manager.addRepository(web.url("/cs/repo.json")).getOrThrow()
        // The repository is still added, with zero scrapers and no file kept for the oversized
        // extension.
        assertEquals(0, repo.scraperCount)
        assertEquals(emptyList<Any>(), manager.scrapers.first())
        assertFalse(graph.loader.extensionFile("${repo.id}:Big").exists())
    }

    @Test
    fun streamingReportsEachScraperStartAndEndAndHonoursTheSwitches() = runBlocking {
        web.serve("/js/manifest.json", jsManifest("one", "two"))
        web.serve(
            "/js/one.js",
            """function getStreams(id, type) { return [{url: "${web.url("/v/")}" + type + "/" + id, quality: "720p"}, {name: "no address"}]; }"""
        )
        web.serve("/js/two.js", "function getStreams() { throw new Error('site down'); }")
        manager.addRepository(web.url("/js/manifest.json")).getOrThrow()
        // Destructuring relies on the stored scrapers keeping the manifest's order.
        val (one, two) = manager.scrapers.first()
        manager.toggleScraper(two.id, false)

        // Scrapers serve movies only, and a switched-off scraper stays out.
        val events = manager.executeScrapersStreaming("603", "movie").toList()
        assertEquals(listOf(one.id, one.id), events.map { it.first.id })
        assertNull(events[0].second)
        // The scraper's own name stands in for a missing one; an entry without an address is skipped.
        assertEquals(listOf("Scraper one" to web.url("/v/movie/603")), events[1].second!!.map { it.scraperName to it.url })
        // Asking for tv gives no events at all, because no scraper lists tv.
        assertEquals(emptyList<Any>(), manager.executeScrapersStreaming("1399", "tv", 1, 1).toList())

        // A given set of plugins picks them regardless of their own switch.
        val picked = manager.executeScrapersStreaming("603", "movie", enabledPlugins = setOf(two.id)).toList()
        assertEquals(setOf(two.id), picked.map { it.first.id }.toSet())
        // A scraper that throws ends with no streams.
        assertEquals(emptyList<Any>(), picked.last().second)

        // The global switch overrides the per-scraper switches and leaves the flow empty.
        manager.setPluginsEnabled(false)
        assertEquals(emptyList<Any>(), manager.executeScrapersStreaming("603", "movie").toList())
    }

    @Test
    fun storedListsThatDoNotParseReadAsEmpty() = runBlocking {
        val store = graph.dataStore
        // Round-trips repoType through the stored JSON before the data is damaged.
        store.saveScrapers(listOf(ScraperInfo(id = "a", name = "A", repoType = RepositoryType.EXTERNAL_DEX)))
        assertEquals(RepositoryType.EXTERNAL_DEX, store.scrapers.first().single().repoType)
        // Writes straight into the DataStore: malformed JSON for scrapers, and a repository
        // missing its id.
        RuntimeEnvironment.getApplication().pluginDataStore.edit {
            it[store.scrapersKey] = "{broken"
            it[store.repositoriesKey] = "[{\"name\":\"no id\"}]"
        }
        // Both lists read as empty instead of throwing.
        assertEquals(emptyList<Any>(), store.scrapers.first())
        assertEquals(emptyList<Any>(), store.repositories.first())
        // Keys never written read their defaults: plugins on, grouping by repository off.
        assertTrue(store.pluginsEnabled.first())
        assertFalse(store.groupStreamsByRepository.first())
    }

    @Test
    fun scraperCodeCannotLeaveItsFolder() {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "plugin_code").apply { mkdirs() }
        graph.dataStore.saveScraperCode("ok", "code")
        assertEquals("code", graph.dataStore.getScraperCode("ok"))
        // Each id with .. segments must make saveScraperCode throw IllegalArgumentException; if
        // the call returns, the AssertionError fails the test.
        for (id in listOf("../escape", "a/../../b")) {
            try {
                graph.dataStore.saveScraperCode(id, "x")
                throw AssertionError("$id was accepted")
            } catch (e: IllegalArgumentException) {
                // refused
            }
        }
        // Checks that no escape.js was written into plugin_code's parent, filesDir.
        assertFalse(File(dir.parentFile, "escape.js").exists())
    }
}
