/*
 * Keeps a bounded least-recently-used cache of observed frame rates, with optional persistence.
 * record validates and inserts a sample, trims to capacity and schedules a debounced flush; get
 * drops entries that have become invalid when they are read. start runs load, which merges
 * persisted entries without replacing ones already held in memory. The mutex serializes load and
 * flush, the object monitor guards the map, and close cancels the scope along with any pending
 * write.
 */
package com.zenvaria.tv.util

import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ObservedFrameRateCache(
    private val storage: FrameRateStorage? = null,
    private val clock: () -> Long = System::currentTimeMillis,
    private val capacity: Int = 128,
) : AutoCloseable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Access order is enabled, so get moves an entry to the end and the first key is always the
     * least recently used.
     */
    private val entries = LinkedHashMap<String, ObservedFrameRate>(16, .75f, true)
    private val io = Mutex()
    private var pendingWrite: Job? = null

    @Synchronized
    fun get(key: String): Float? {
        val entry = entries[key] ?: return null
        if (!entry.valid()) {
            entries.remove(key)
            return null
        }
        return entry.fps
    }

    @Synchronized
    fun record(key: String, fps: Float) {
        val entry = ObservedFrameRate(key, fps, clock())
        if (!entry.valid()) return
        entries[key] = entry
        trim()
        if (storage != null) {
            // Debounce writes so bursts of recordings produce a single flush
            pendingWrite?.cancel()
            pendingWrite = scope.launch {
                delay(500)
                flush()
            }
        }
    }

    fun start() {
        scope.launch { load() }
    }

    suspend fun load() {
        io.withLock {
            // Read failures are treated as no persisted data.
            val persisted = runCatching { storage?.read().orEmpty() }.getOrDefault(emptyList())
            synchronized(this) {
                // Flush writes entries in access order, so the tail of the list holds the most
                // recently used entries.
                persisted.filter { it.valid() }.takeLast(capacity).forEach { entry ->
                    val key = entry.key
                    // Entries recorded before load finishes are not overwritten.
                    if (key != null && key !in entries) entries[key] = entry
                }
                trim()
            }
        }
    }

    override fun close() {
        scope.cancel()
    }

    suspend fun flush() {
        io.withLock {
            // Takes a copy under the monitor so the storage write runs outside it; write failures
            // are swallowed.
            val snapshot = synchronized(this) { entries.values.filter { it.valid() }.toList() }
            runCatching { storage?.write(snapshot) }
        }
    }

    private fun trim() {
        // With the default capacity of 128, adding a 129th entry evicts the least recently used
        // one.
        while (entries.size > capacity) entries.remove(entries.keys.first())
    }

    // Entries expire after seven days
    private fun ObservedFrameRate.valid(): Boolean {
        // A negative age, meaning a timestamp in the future, fails the range check. Seven days is
        // 604,800,000 ms. The key must be 64 lowercase hex characters, which is what
        // observedFrameRateKey produces.
        val ageMs = clock() - observedAt
        return key != null &&
            key.matches(Regex("[a-f0-9]{64}")) &&
            fps.isFinite() &&
            fps in 10f..120f &&
            ageMs in 0..7L * 24 * 60 * 60 * 1000
    }
}
