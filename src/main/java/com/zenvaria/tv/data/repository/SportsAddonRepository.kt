package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.SportsAddonCapabilities
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.sportsAddonInstallation
import com.zenvaria.tv.data.model.sportsAddonUrl
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Drops donation links from external streams, removes duplicates and puts non-external streams first. */
fun playbackSportsSources(sources: List<SportsAddonStream>): List<SportsAddonStream> {
    return sources
            .filterNot {
                // Only external streams are checked; word boundaries stop "donate" from matching
                // inside longer words.
                it.external && Regex("\\b(support the project|donate|donation)\\b", RegexOption.IGNORE_CASE)
                        .containsMatchIn("${it.name} ${it.description.orEmpty()}")
            }
            .distinctBy { Triple(it.url, it.headers, it.external) }
            .sortedBy { it.external }
    }

/**
 * Events of the installed sports add-ons: their event catalogs read page by page, merged and
 * published while they stream in, kept two minutes in memory and twelve hours on disk, and the
 * streams of one event. Add-on addresses are user settings.
 */
@Singleton
class SportsAddonRepository @Inject constructor(
    @ApplicationContext context: Context,
    val api: StremioAddonApi,
) {
    /** A catalog's events and when they were loaded. */
    class Cached(val at: Long, val events: List<SportsAddonEvent>)

    internal val mutex = Mutex()
    internal val cache = LinkedHashMap<String, Cached>()
    internal val lastGood = LinkedHashMap<String, List<SportsAddonEvent>>()

    /** At most six catalog requests at a time. */
    internal val permits = Semaphore(6)

    private val diskCache = SportsAddonEventDiskCache(File(context.cacheDir, "sports_addon_events.json.gz"))

    /**
     * Loads the events of the enabled sports add-ons among [addons]. Events saved on disk for the
     * same installations are published first; [publish] then gets each merged snapshot on the
     * caller's context. Returns the final list.
     */
    suspend fun load(
        addons: List<Addon>,
        publish: suspend (List<SportsAddonEvent>) -> Unit,
    ): List<SportsAddonEvent> {
        val sportsAddons = addons.filter {
            it.isInstalled && it.isEnabled && !it.url.isNullOrBlank() && SportsAddonCapabilities.isSportsLiveTvAddon(it)
        }
        if (sportsAddons.isEmpty()) return emptyList()
        val installations = sportsAddons.mapTo(LinkedHashSet(), ::sportsAddonInstallation)
        val publishContext = currentCoroutineContext()
        return withContext(Dispatchers.IO) {
            val restored = diskCache.read(installations)
            if (restored.isNotEmpty()) withContext(publishContext) { publish(restored) }
            val events = SportsAddonRepositoryLoadClosure2(sportsAddons, this@SportsAddonRepository, publishContext, publish)
                .invoke(this)
            runCatching { diskCache.write(installations, events) }
            events
        }
    }

    /** The playable streams of [event], donation links dropped; empty when its add-on does not answer in ten seconds. */
    suspend fun resolve(event: SportsAddonEvent): List<SportsAddonStream> = withContext(Dispatchers.IO) {
        val url = sportsAddonUrl(Addon(id = event.addonId, url = event.addonUrl), "stream", event.type, event.id)
            ?: return@withContext emptyList()
        val response = withTimeoutOrNull(10_000L, SportsAddonRepositoryResolveResponseClosure2x1(this@SportsAddonRepository, url))
            ?: return@withContext emptyList()
        playbackSportsSources(
            response.streams.orEmpty().mapNotNull { stream ->
                SportsAddonStream(
                    name = stream.source.ifBlank { event.addonName },
                    url = stream.url?.takeIf { it.isNotBlank() } ?: return@mapNotNull null,
                    headers = emptyMap(),
                    external = false,
                    description = stream.quality.takeIf { it.isNotBlank() },
                )
            },
        )
    }
}
