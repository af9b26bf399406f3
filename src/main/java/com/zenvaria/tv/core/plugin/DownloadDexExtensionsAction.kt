/*
 * Downloads every DEX extension listed for one repository at once and merges the results into the
 * stored scraper list. Each plugin runs downloadPlugin in its own coroutine; all of them share one
 * semaphore and one synchronized list that collects the successful downloads. Only after every job
 * has finished are the collected entries merged and saved.
 */
package com.zenvaria.tv.core.plugin

import android.util.Log
import com.zenvaria.tv.domain.model.ExternalPluginEntry
import com.zenvaria.tv.domain.model.ScraperInfo
import java.util.Collections
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

internal suspend fun PluginManager.downloadDexExtensions(
    plugins: List<ExternalPluginEntry>,
    repoId: String,
): Int {
    // Snapshot taken before any download starts; it is the base the new entries are merged into.
    val currentScrapers = dataStore.scrapers.first().toMutableList()
    val newScrapers = Collections.synchronizedList(mutableListOf<ScraperInfo>())

    // At most 10 extensions are downloaded at the same time
    val downloadSemaphore = Semaphore(10)
    // coroutineScope returns only after every launched download has completed, so newScrapers is
    // final below.
    coroutineScope {
        plugins.map { plugin ->
            launch { downloadPlugin(downloadSemaphore, repoId, plugin, newScrapers) }
        }.joinAll()
    }

    // Freshly downloaded entries replace stored ones with the same id
    val newScraperIds = newScrapers.map { it.id }.toSet()
    currentScrapers.removeAll { it.id in newScraperIds }
    currentScrapers.addAll(newScrapers)

    dataStore.saveScrapers(currentScrapers)
    Log.d("PluginManager", "Downloaded ${newScrapers.size}/${plugins.size} extensions for repo $repoId")
    // Counts only successful downloads, so 10 plugins with 2 failures return 8.
    return newScrapers.size
}
