/*
 * Persists plugin settings in the "plugins" preferences DataStore and scraper code as files.
 * Repositories and scrapers are each stored as one Moshi JSON string, so every save replaces the
 * whole list and callers must pass the full updated list. The flows are built afresh on each
 * property read, from the store's data and this instance, which supplies the keys and list types
 * for decoding. clearAll empties both the preferences and the plugin files.
 */
package com.zenvaria.tv.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zenvaria.tv.domain.model.PluginRepository
import com.zenvaria.tv.domain.model.ScraperInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileFilter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * A top-level delegate, so the plugins DataStore is created once and shared by every access
 * through any Context.
 */
internal val Context.pluginDataStore by preferencesDataStore(name = "plugins")

/**
 * Plugin repositories, installed scrapers and the plugin switches, kept as JSON in a preferences
 * DataStore; the code of JavaScript scrapers is kept as files under `plugin_code`.
 */
@Singleton
class PluginDataStore @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val moshi: Moshi,
) {
    internal val repositoriesKey = stringPreferencesKey("repositories")
    internal val scrapersKey = stringPreferencesKey("scrapers")
    internal val pluginsEnabledKey = booleanPreferencesKey("plugins_enabled")
    internal val groupStreamsByRepositoryKey = booleanPreferencesKey("group_streams_by_repository")

    // Moshi needs these parameterized List types to build adapters for the stored JSON arrays;
    // saves and flows must use the same types.
    internal val repoListType = Types.newParameterizedType(List::class.java, PluginRepository::class.java)
    internal val scraperListType = Types.newParameterizedType(List::class.java, ScraperInfo::class.java)

    // Both are getters that are evaluated on each use. The code folder is created only when code
    // is saved.
    private val store get() = context.pluginDataStore
    private val codeDir get() = File(context.filesDir, "plugin_code")

    val repositories: Flow<List<PluginRepository>> get() = RepositoriesFlow(store.data, this)
    val scrapers: Flow<List<ScraperInfo>> get() = ScrapersFlow(store.data, this)
    val pluginsEnabled: Flow<Boolean> get() = PluginsEnabledFlow(store.data, this)
    val groupStreamsByRepository: Flow<Boolean> get() = GroupStreamsByRepositoryFlow(store.data, this)

    suspend fun saveRepositories(repositories: List<PluginRepository>) {
        val json = moshi.adapter<List<PluginRepository>>(repoListType).toJson(repositories)
        store.edit { it[repositoriesKey] = json }
    }

    suspend fun saveScrapers(scrapers: List<ScraperInfo>) {
        val json = moshi.adapter<List<ScraperInfo>>(scraperListType).toJson(scrapers)
        store.edit { it[scrapersKey] = json }
    }

    suspend fun setPluginsEnabled(enabled: Boolean) {
        store.edit { it[pluginsEnabledKey] = enabled }
    }

    suspend fun setGroupStreamsByRepository(enabled: Boolean) {
        store.edit { it[groupStreamsByRepositoryKey] = enabled }
    }

    /** Stores the code of a JavaScript scraper; an id that leaves the code folder is refused. */
    fun saveScraperCode(scraperId: String, code: String) {
        codeDir.mkdirs()
        writeScraperCode(codeDir, scraperId, code)
    }

    // The parentFile check rejects ids that leave codeDir, e.g. "../x" or "a/b" resolve under
    // another parent. A missing file or a rejected id gives null.
    fun getScraperCode(scraperId: String): String? =
        File(codeDir, "$scraperId.js").takeIf { it.isFile && it.parentFile == codeDir }?.readText()

    fun deleteScraperCode(scraperId: String) {
        // Uses the same containment check as getScraperCode; a missing file is simply not deleted.
        File(codeDir, "$scraperId.js").takeIf { it.parentFile == codeDir }?.delete()
    }

    /** Drops every repository, scraper and switch, and the stored scraper code. */
    suspend fun clearAll() {
        store.edit { it.clear() }
        clearPluginFiles()
    }
}

/** Accepts the files and folders that hold plugin code. */
internal class PluginCodeFileFilter : FileFilter {
    override fun accept(file: File): Boolean = isPluginCodeFile(file)
}
