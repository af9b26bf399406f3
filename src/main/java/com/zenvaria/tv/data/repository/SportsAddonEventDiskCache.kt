/*
 * Persists sports addon events as a gzip-compressed JSON snapshot through AtomicFile and restores
 * them within age limits. write replaces the whole snapshot atomically. read rejects missing,
 * oversized, unreadable or expired snapshots, then keeps only recent events for the given
 * installations. A lock shared by every instance serializes both calls.
 */
package com.zenvaria.tv.data.repository

import android.util.AtomicFile
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsAddonEventSnapshot
import com.zenvaria.tv.data.model.restoredFromDisk
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.util.zip.GZIPInputStream

internal class SportsAddonEventDiskCache(file: File) {

    private val atomic = AtomicFile(file)

    private val gson = Gson()

    fun read(
        installations: Set<String>,
        now: Long = System.currentTimeMillis(),
    ): List<SportsAddonEvent> = synchronized(lock) {
        val base = atomic.baseFile
        // A missing file means nothing is cached, and the size cap avoids parsing a file larger
        // than 8,000,000 bytes.
        if (!base.exists() || base.length() > MAX_BYTES) return emptyList()

        runCatching {
            GZIPInputStream(atomic.openRead()).bufferedReader().use { reader ->
                val snapshot =
                    gson.fromJson(reader, SportsAddonEventSnapshot::class.java)
                        ?: return emptyList()

                val age = now - snapshot.savedAt
                // A negative age means savedAt lies after now. For example, a snapshot saved 13h
                // ago has an age of 46,800,000 ms, which exceeds the 43,200,000 ms TTL, so nothing
                // is restored.
                if (age < 0L || age > TTL_MS) return emptyList()

                snapshot.events
                    .orEmpty()
                    .filter { it.installation in installations }
                    .filter { it.startsAt?.let { start -> now - start < STALE_EVENT_MS } != false }
                    .map { it.restoredFromDisk(now) }
                    .also {
                        System.err.println(
                            "[Sports-AddonCache] restored ${it.size} of ${snapshot.events?.size ?: 0}",
                        )
                    }
            }
        }.getOrElse { error ->
            System.err.println("[Sports-AddonCache] read failed: ${error.javaClass.simpleName}")
            // Any parse or I/O failure yields an empty cache instead of propagating to the caller.
            emptyList()
        }
    }

    @Throws(IOException::class)
    fun write(
        installations: Set<String>,
        events: List<SportsAddonEvent>,
    ): Unit = synchronized(lock) {
        // An empty list returns early, so the previous snapshot on disk stays untouched.
        if (events.isEmpty()) return

        val pending = atomic.startWrite()

        try {
            // The underlying stream stays open so AtomicFile can sync and close it.
            val compressed = pending.let(::FastGzipOutputStream)
            val writer = compressed.bufferedWriter()
            gson.toJson(
                SportsAddonEventSnapshot(
                    installations = installations.toList(),
                    savedAt = System.currentTimeMillis(),
                    events = events,
                ),
                writer,
            )
            writer.flush()
            // finish writes the gzip trailer without closing pending, which finishWrite must still
            // sync and close.
            compressed.finish()

            atomic.finishWrite(pending)

            System.err.println("[Sports-AddonCache] saved ${events.size}")
        } catch (error: Exception) {
            // Discards the partial new file so the base file keeps its prior contents, then
            // rethrows.
            atomic.failWrite(pending)
            throw error
        }
    }

    private companion object {
        /**
         * Because it lives in the companion, this lock is shared by every instance, even ones
         * backed by different files.
         */
        val lock = Any()
        const val TTL_MS = 12L * 60L * 60L * 1_000L
        const val STALE_EVENT_MS = 8L * 60L * 60L * 1_000L
        const val MAX_BYTES = 8_000_000L
    }
}
