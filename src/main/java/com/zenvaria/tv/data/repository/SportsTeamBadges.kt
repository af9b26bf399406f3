package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.sportsBadgeUrl
import com.zenvaria.tv.data.model.sportsFollowKey
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Persistent team→badge map. Learns crests from supplied (name, badge) pairs
 * and, with an installed fetcher, batch-resolves the rest — resolutions AND
 * confirmed misses persist to disk.
 *
 * The pending queue, the waiters and the jobs are guarded by `lock`; loading,
 * flushing and saving run on IO.
 */
object SportsTeamBadges {

    private data class Entry(val badge: String?, val at: Long)

    private const val HIT_MS = 30L * 24 * 60 * 60 * 1000   // freshness of a resolved crest
    private const val MISS_MS = 3L * 24 * 60 * 60 * 1000   // freshness of a confirmed miss
    private const val RETRY_MS = 10L * 60 * 1000           // backoff for teams a fetch didn't answer
    private const val BATCH = 24                           // teams per fetcher call
    private const val MAX_ENTRIES = 4000                   // bound the persisted file

    private val entries = ConcurrentHashMap<String, Entry>()
    private val retryAfter = ConcurrentHashMap<String, Long>()

    private val lock = Any()
    private val pending = LinkedHashMap<String, Pair<String, String>>() // key → (name, sport)
    private val waiters = HashMap<String, CompletableDeferred<String?>>()
    private var flushJob: Job? = null
    private var saveJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var fetcher: (suspend (List<Pair<String, String>>) -> Map<String, String>)? = null
    @Volatile private var file: File? = null

    private fun key(name: String) = sportsFollowKey(name)

    fun cached(name: String): String? = entries[key(name)]?.badge

    /** Stores crest URLs from (name, badge) pairs, skipping blank names and unusable badges. */
    fun learn(pairs: Sequence<Pair<String?, String?>>) {
        val now = System.currentTimeMillis()
        var changed = false
        for ((name, badge) in pairs) {
            val url = sportsBadgeUrl(badge) ?: continue
            if (name.isNullOrBlank()) continue
            val k = key(name).ifEmpty { continue }
            if (entries[k]?.badge != url) {
                entries[k] = Entry(url, now)
                changed = true
            }
        }
        if (changed) scheduleSave()
    }

    /** Resolve `(name, sport)`; returns a crest URL or null.
     *  Fetcher lookups are batched (150ms trailing flush, `BATCH` teams / call). */
    suspend fun resolve(name: String, sport: String): String? {
        // Pipe and tilde become spaces and the name is cut to 60 chars before keying, e.g. "A|B"
        // is sent as "A B".
        val clean = name.replace('|', ' ').replace('~', ' ').trim().take(60)
        val k = key(clean)
        if (k.length < 2) return null
        val now = System.currentTimeMillis()
        // A cached entry counts only while fresh: crests for 30 days, confirmed misses (null
        // badge) for 3 days. A fresh miss returns null without a fetch.
        entries[k]?.takeIf { now - it.at < (if (it.badge != null) HIT_MS else MISS_MS) }?.let { return it.badge }
        // Without a fetcher, or while a team is backing off, a stale entry is still returned
        // rather than nothing.
        if (fetcher == null || (retryAfter[k] ?: 0L) > now) return entries[k]?.badge
        return synchronized(lock) {
            // Concurrent callers for the same key share one deferred, so a team is queued and
            // fetched once per flush.
            val waiter = waiters.getOrPut(k) {
                CompletableDeferred<String?>().also { pending[k] = clean to sport }
            }
            // Only one flush loop runs at a time; it clears flushJob under the lock when the queue
            // drains, so a later resolve starts a new one.
            if (flushJob == null) flushJob = scope.launch { flush() }
            waiter
        }.await()
    }

    private suspend fun flush() {
        delay(150) // trailing debounce, collects concurrent teams
        while (true) {
            val batch = synchronized(lock) {
                pending.entries.take(BATCH).map { it.key to it.value }.also { taken ->
                    taken.forEach { pending.remove(it.first) }
                    if (taken.isEmpty()) flushJob = null
                }
            }
            if (batch.isEmpty()) return
            // A thrown fetcher error is treated like a null answer, so every team in the batch
            // goes into retry backoff.
            val fetched = runCatching { fetcher?.invoke(batch.map { it.second }) }.getOrNull()
            val now = System.currentTimeMillis()
            for ((k, team) in batch) {
                // the fetcher answers by team name, not by normalized key
                val hit = fetched != null && team.first in fetched
                // A team missing from the answer is not recorded as a miss; it keeps any old badge
                // and waits RETRY_MS before being asked again.
                val badge = if (hit) fetched?.get(team.first) else entries[k]?.badge
                // A hit whose value is null still stores a confirmed miss for MISS_MS.
                if (hit) entries[k] = Entry(badge, now) else retryAfter[k] = now + RETRY_MS
                synchronized(lock) { waiters.remove(k) }?.complete(badge)
            }
            scheduleSave()
        }
    }

    fun install(cacheFile: File, fetch: suspend (List<Pair<String, String>>) -> Map<String, String>) {
        // Only the first install takes effect; later calls are ignored.
        if (fetcher != null) return
        fetcher = fetch
        file = cacheFile
        scope.launch { load(cacheFile) }
    }

    private fun load(source: File) {
        runCatching {
            // Files over 2,000,000 bytes are ignored, and any parse failure leaves the cache
            // empty.
            if (!source.exists() || source.length() > 2_000_000L) return
            val root: JsonObject = JsonParser.parseString(source.readText()).asJsonObject
            val now = System.currentTimeMillis()
            for ((k, v) in root.entrySet()) {
                if (!v.isJsonObject) continue
                val obj = v.asJsonObject
                val at = obj.get("t")?.takeIf { it.isJsonPrimitive }?.asLong ?: continue
                val badge = obj.get("b")?.takeIf { it.isJsonPrimitive }?.asString?.let { sportsBadgeUrl(it) }
                val ttl = if (badge != null) HIT_MS else MISS_MS
                // putIfAbsent keeps crests learned before the load finished instead of overwriting
                // them with older disk data.
                if (now - at < ttl) entries.putIfAbsent(k, Entry(badge, at))
            }
        }
    }

    private fun save() {
        val target = file ?: return
        runCatching {
            val entriesJson = JsonObject()
            // Only the 4000 most recently stamped entries are written; older ones drop off the
            // file.
            entries.entries.sortedByDescending { it.value.at }.take(MAX_ENTRIES).forEach { (k, e) ->
                entriesJson.add(k, JsonObject().apply {
                    addProperty("b", e.badge)
                    addProperty("t", e.at)
                })
            }
            // Writing to a sibling temp file and renaming it keeps a partial write from replacing
            // the existing cache.
            val tmp = File(target.parentFile, "${target.name}.tmp")
            tmp.writeText(entriesJson.toString())
            tmp.renameTo(target)
        }
    }

    private fun scheduleSave() {
        synchronized(lock) {
            // Saves coalesce: changes within the 3 second delay ride along with the already
            // scheduled save.
            if (saveJob?.isActive == true) return
            saveJob = scope.launch { delay(3_000); save() }
        }
    }
}
