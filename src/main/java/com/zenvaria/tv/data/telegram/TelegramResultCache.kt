package com.zenvaria.tv.data.telegram

import java.util.concurrent.ConcurrentHashMap

/**
 * Result cache whose entries expire after a per-entry TTL.
 *
 * Only complete results are stored; [put] returns `false` for incomplete ones.
 */
class TelegramResultCache<T>(
    private val now: () -> Long = System::currentTimeMillis,
) {
    private class Entry<T>(val results: List<T>, val expiresAt: Long)

    private val entries = ConcurrentHashMap<String, Entry<T>>()

    fun get(key: String): List<T>? =
        entries[key]
            ?.takeIf { now() < it.expiresAt }
            ?.results

    fun put(
        key: String,
        results: List<T>,
        complete: Boolean,
        ttlMs: Long,
    ): Boolean {
        if (!complete) return false
        // Expiry is absolute: now 1000 with ttlMs 500 expires at 1500; a later put replaces the
        // entry.
        entries[key] = Entry(results, now() + ttlMs)
        return true
    }
}
