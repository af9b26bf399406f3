/*
 * Manages plugin repositories and their scrapers on top of dataStore. addRepository downloads a
 * URL and treats the body as an external repository when externalRepoParser accepts it, otherwise
 * as a JavaScript manifest. It then installs the scrapers and stores the repository. Every list
 * change reads from dataStore, edits and saves back under editLock, and each change to the
 * repository set is then reported to invalidationBus. To run a scraper, the stored entry is sent
 * by repoType either to runtime, with code read from dataStore, or to externalExtensionRunner.
 */
package com.zenvaria.tv.core.plugin

import android.util.Log
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionLoader
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner
import com.zenvaria.tv.core.plugin.cloudstream.ExternalRepoParser
import com.zenvaria.tv.data.local.PluginDataStore
import com.zenvaria.tv.data.repository.CloudSyncInvalidationBus
import com.zenvaria.tv.data.repository.CloudSyncScope
import com.zenvaria.tv.domain.model.LocalScraperResult
import com.zenvaria.tv.domain.model.PluginRepository
import com.zenvaria.tv.domain.model.RepositoryType
import com.zenvaria.tv.domain.model.ScraperInfo
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

private const val TAG = "PluginManager"

/**
 * The plugin system: repositories the user adds by URL, the scrapers they bring (JavaScript
 * scrapers run by [runtime], CloudStream extensions run by [externalExtensionRunner]) and their
 * execution for a title.
 *
 * A JavaScript repository serves a manifest `{name, description, scrapers: [{id, name,
 * description, version, filename, supportedTypes, logo, formats, enabled}]}` with each scraper's
 * code at `filename` beside it; a CloudStream repository serves `{name, pluginLists: [...]}`.
 */
@Singleton
class PluginManager @Inject constructor(
    internal val dataStore: PluginDataStore,
    private val runtime: PluginRuntime,
    private val externalRepoParser: ExternalRepoParser,
    internal val externalExtensionLoader: ExternalExtensionLoader,
    private val externalExtensionRunner: ExternalExtensionRunner,
    private val invalidationBus: CloudSyncInvalidationBus,
) {
    /**
     * One client is shared by all downloads. The read timeout limits each read, not the whole
     * download.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    // Repository and scraper lists are read, changed and written back under this lock.
    private val editLock = Mutex()

    /**
     * These pass dataStore's flows through unchanged; nothing is cached here.
     */
    val repositories: Flow<List<PluginRepository>> get() = dataStore.repositories
    val scrapers: Flow<List<ScraperInfo>> get() = dataStore.scrapers
    val pluginsEnabled: Flow<Boolean> get() = dataStore.pluginsEnabled

    /**
     * Adds the repository at [url] (or refreshes it when already added) and installs its
     * scrapers. Fails for a URL that is no http(s) address or serves no known repository.
     */
    suspend fun addRepository(url: String): Result<PluginRepository> = try {
        // The trimmed text is both fetched and stored as url, so refreshRepository later fetches
        // the same address.
        val trimmed = url.trim()
        // toHttpUrlOrNull accepts only http and https, so any other input fails here, before
        // anything is downloaded.
        val httpUrl = trimmed.toHttpUrlOrNull() ?: throw IllegalArgumentException("Invalid repository URL")
        val body = fetch(trimmed)
        val repoId = repositoryId(httpUrl.toString())
        // A null parse result means the body is not an external repository, and the code falls
        // through to the JavaScript manifest branch.
        val external = externalRepoParser.parseRepository(body)
        // The main fetch happens outside the lock, but the plugin list and code downloads happen
        // inside it, so adds running at the same time install one after another.
        val repository = editLock.withLock {
            val repository = if (external != null) {
                val plugins = external.pluginLists.flatMap { list ->
                    val listUrl = httpUrl.resolve(list)?.toString() ?: return@flatMap emptyList()
                    try {
                        externalRepoParser.parsePluginList(fetch(listUrl))
                    } catch (e: IOException) {
                        Log.w(TAG, "Plugin list $listUrl failed: ${e.message}")
                        emptyList()
                    }
                }
                downloadDexExtensions(plugins, repoId)
                // scraperCount is read back from the stored scrapers after downloadDexExtensions,
                // counting those tagged with this repoId.
                PluginRepository(
                    id = repoId,
                    name = external.name.ifBlank { httpUrl.host },
                    url = trimmed,
                    type = RepositoryType.EXTERNAL_DEX,
                    description = external.description ?: "",
                    scraperCount = dataStore.scrapers.first().count { it.repoId == repoId },
                )
            } else {
                // A body that is not a JSON object, or has no scrapers array, is rejected with the
                // same message.
                val manifest = try {
                    JSONObject(body)
                } catch (e: org.json.JSONException) {
                    throw IllegalArgumentException("Not a plugin repository")
                }
                val entries = manifest.optJSONArray("scrapers") ?: throw IllegalArgumentException("Not a plugin repository")
                // Counts only the scrapers that downloaded, so it can be lower than the number of
                // manifest entries.
                val count = downloadJsScrapers(repoId, httpUrl.toString(), entries)
                PluginRepository(
                    id = repoId,
                    name = manifest.optString("name").ifBlank { httpUrl.host },
                    url = trimmed,
                    type = RepositoryType.JAVASCRIPT,
                    description = manifest.optString("description"),
                    scraperCount = count,
                )
            }
            // Dropping any entry with the same id first makes a re-add replace the repository, now
            // at the end of the list, instead of adding it twice.
            val current = dataStore.repositories.first().filterNot { it.id == repoId }
            dataStore.saveRepositories(current + repository)
            repository
        }
        // Runs outside the lock and only after the save succeeded; any failure jumps to the catch
        // blocks and skips it.
        invalidationBus.markUserDirty(CloudSyncScope.ACCOUNT, null, "plugin repositories")
        Result.success(repository)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e(TAG, "Adding repository $url failed: ${e.message}")
        Result.failure(e)
    }

    /** Removes the repository [repoId] with its scrapers and their stored code. */
    suspend fun removeRepository(repoId: String) {
        editLock.withLock {
            val scrapers = dataStore.scrapers.first().toMutableList()
            // Files are deleted for the matching scrapers while the list still names them, before
            // the list itself is edited.
            scrapers.filter { matchesScraper(repoId, it) }.forEach { deleteScraperFiles(it) }
            @Suppress("UNCHECKED_CAST")
            scrapers.removeAll(ScraperInfoFilter(1, repoId) as (ScraperInfo) -> Boolean)
            dataStore.saveScrapers(scrapers)
            // The repository list is saved after the scraper list, both inside the same lock.
            dataStore.saveRepositories(dataStore.repositories.first().filterNot { it.id == repoId })
        }
        invalidationBus.markUserDirty(CloudSyncScope.ACCOUNT, null, "plugin repositories")
    }

    /** Downloads the repository [repoId] again. */
    suspend fun refreshRepository(repoId: String): Result<PluginRepository> {
        // A refresh re-adds the stored URL, which hashes to the same id and so replaces the stored
        // entry.
        val repository = dataStore.repositories.first().firstOrNull { it.id == repoId }
            ?: return Result.failure(IllegalArgumentException("Unknown repository $repoId"))
        return addRepository(repository.url)
    }

    suspend fun toggleScraper(scraperId: String, enabled: Boolean) {
        // An unknown scraperId leaves every entry as it was, but the list is still saved.
        editLock.withLock {
            dataStore.saveScrapers(
                dataStore.scrapers.first().map { if (it.id == scraperId) it.copy(enabled = enabled) else it }
            )
        }
    }

    suspend fun setPluginsEnabled(enabled: Boolean) {
        // Only the switch changes; repositories, scrapers and stored code stay installed.
        dataStore.setPluginsEnabled(enabled)
    }

    /**
     * Runs the scrapers for a title, all at once. Each scraper emits `(scraper, null)` when it
     * starts and `(scraper, results)` when done (an empty list when it failed). [enabledPlugins],
     * when given, picks the scrapers instead of their own enabled switch. Nothing runs while the
     * plugin system is off.
     */
    fun executeScrapersStreaming(
        tmdbId: String,
        mediaType: String,
        season: Int? = null,
        episode: Int? = null,
        enabledPlugins: Set<String>? = null,
    ): Flow<Pair<ScraperInfo, List<LocalScraperResult>?>> = channelFlow {
        // The switch is read once at the start; turning it off later does not stop scrapers
        // already launched.
        if (!dataStore.pluginsEnabled.first()) return@channelFlow
        // An empty types list matches every media type; e.g. types [movie] with mediaType tv is
        // skipped. An empty enabledPlugins set selects nothing.
        val selected = dataStore.scrapers.first().filter { scraper ->
            scraper.available &&
                (scraper.types.isEmpty() || mediaType in scraper.types) &&
                (if (enabledPlugins != null) scraper.id in enabledPlugins else scraper.enabled)
        }
        for (scraper in selected) {
            // Each scraper runs in its own child coroutine, so a slow one does not hold back the
            // others, and the flow completes only when all children finish.
            launch {
                // This null pair lets collectors show a scraper as running before its results
                // arrive.
                send(scraper to null)
                send(scraper to executeScraper(scraper, tmdbId, mediaType, season, episode))
            }
        }
    }

    /** Removes every repository and scraper, with their stored code and extensions. */
    suspend fun clearAll() {
        editLock.withLock {
            // External extensions are deleted while their scraper entries still exist, because
            // dataStore.clearAll then removes the list that names them.
            dataStore.scrapers.first()
                .filter { it.repoType == RepositoryType.EXTERNAL_DEX }
                .forEach { externalExtensionLoader.deleteExtension(it.id) }
            dataStore.clearAll()
        }
        invalidationBus.markUserDirty(CloudSyncScope.ACCOUNT, null, "plugin repositories")
    }

    /** A test run of a CloudStream scraper with every step recorded. */
    suspend fun testScraper(
        scraperId: String,
        tmdbId: String,
        mediaType: String,
        season: Int? = null,
        episode: Int? = null,
    ): TestDiagnostics {
        val scraper = dataStore.scrapers.first().firstOrNull { it.id == scraperId }
        // An unknown id returns diagnostics with one step instead of throwing.
        if (scraper == null) {
            return TestDiagnostics().apply { addStep("Unknown scraper $scraperId") }
        }
        // Scrapers that are not external get only a start step and a stream count; the external
        // runner records its own steps.
        if (scraper.repoType != RepositoryType.EXTERNAL_DEX) {
            return TestDiagnostics().apply {
                addStep("Running ${scraper.name}")
                results.addAll(executeScraper(scraper, tmdbId, mediaType, season, episode))
                addStep("${results.size} stream(s)")
            }
        }
        return externalExtensionRunner.executeWithDiagnostics(scraper, tmdbId, mediaType, season, episode)
    }

    private suspend fun executeScraper(
        scraper: ScraperInfo,
        tmdbId: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
    ): List<LocalScraperResult> = when (scraper.repoType) {
        RepositoryType.EXTERNAL_DEX -> externalExtensionRunner.execute(scraper, tmdbId, mediaType, season, episode)
        RepositoryType.JAVASCRIPT -> {
            // Code is read on the IO dispatcher; missing code gives an empty result rather than an
            // error.
            val code = withContext(Dispatchers.IO) { dataStore.getScraperCode(codeFileId(scraper.id)) }
            if (code == null) emptyList() else runtime.executePlugin(scraper, code, tmdbId, mediaType, season, episode)
        }
    }

    /**
     * Installs the JavaScript scrapers listed in a manifest; the repository's earlier scrapers
     * are replaced by the ones that downloaded. Returns how many did.
     */
    private suspend fun downloadJsScrapers(repoId: String, baseUrl: String, entries: org.json.JSONArray): Int {
        // An unparsable base returns 0 without touching the stored scrapers.
        val base = baseUrl.toHttpUrlOrNull() ?: return 0
        val newScrapers = mutableListOf<ScraperInfo>()
        for (index in 0 until entries.length()) {
            val entry = entries.optJSONObject(index) ?: continue
            val localId = entry.optString("id").takeIf { it.isNotBlank() } ?: continue
            val codeUrl = base.resolve(entry.optString("filename").ifBlank { "$localId.js" })?.toString() ?: continue
            // The repository id prefix keeps scrapers from different repositories apart, e.g.
            // repoId abc and id x give abc:x.
            val scraperId = "$repoId:$localId"
            try {
                // Code is saved before the entry is listed, so every listed scraper has stored
                // code; a failed save skips only this entry.
                dataStore.saveScraperCode(codeFileId(scraperId), fetch(codeUrl))
            } catch (e: IOException) {
                Log.e(TAG, "Scraper $localId failed to download: ${e.message}")
                continue
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Scraper $localId has an invalid id")
                continue
            }
            // supportedTypes that is absent or empty becomes [movie, tv]; logo is kept only when
            // not blank.
            newScrapers += ScraperInfo(
                id = scraperId,
                name = entry.optString("name").ifBlank { localId },
                description = entry.optString("description"),
                version = entry.optString("version"),
                repository = codeUrl,
                types = entry.optJSONArray("supportedTypes")?.let { types ->
                    (0 until types.length()).map { types.optString(it) }
                }?.takeIf { it.isNotEmpty() } ?: listOf("movie", "tv"),
                enabled = entry.optBoolean("enabled", true),
                available = true,
                logo = entry.optString("logo").takeIf { it.isNotBlank() },
                formats = entry.optJSONArray("formats")?.let { formats ->
                    (0 until formats.length()).map { formats.optString(it) }
                } ?: emptyList(),
                repoId = repoId,
                repoType = RepositoryType.JAVASCRIPT,
            )
        }
        // This repository's old entries are removed only after all downloads, and they are
        // replaced by just the scrapers that succeeded.
        val currentScrapers = dataStore.scrapers.first().toMutableList()
        @Suppress("UNCHECKED_CAST")
        currentScrapers.removeAll(ScraperInfoFilter(1, repoId) as (ScraperInfo) -> Boolean)
        currentScrapers.addAll(newScrapers)
        dataStore.saveScrapers(currentScrapers)
        return newScrapers.size
    }

    private fun deleteScraperFiles(scraper: ScraperInfo) {
        when (scraper.repoType) {
            RepositoryType.EXTERNAL_DEX -> externalExtensionLoader.deleteExtension(scraper.id)
            RepositoryType.JAVASCRIPT -> dataStore.deleteScraperCode(codeFileId(scraper.id))
        }
    }

    /**
     * A non-2xx status and a missing body both throw IOException, which callers either catch for
     * one item or let fail the whole add.
     */
    private suspend fun fetch(url: String): String = withContext(Dispatchers.IO) {
        // use closes the response on every path, including the throws.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.string() ?: throw IOException("Empty response for $url")
        }
    }
}

/** Whether [scraper] is one of [ids]. */
internal fun containsScraperId(ids: Set<*>, scraper: ScraperInfo): Boolean = scraper.id in ids

/** Whether [scraper] belongs to the repository [repoId]. */
internal fun matchesScraper(repoId: String, scraper: ScraperInfo): Boolean = scraper.repoId == repoId

/** A stable id of a repository from its URL. */
internal fun repositoryId(url: String): String =
    java.security.MessageDigest.getInstance("SHA-256")
        .digest(url.trimEnd('/').lowercase().toByteArray())
        .take(6).joinToString("") { "%02x".format(it) }

/** The code file name of a scraper: its id with every character a file name can't hold replaced. */
private fun codeFileId(scraperId: String): String = scraperId.replace(Regex("[^A-Za-z0-9._-]"), "_")
