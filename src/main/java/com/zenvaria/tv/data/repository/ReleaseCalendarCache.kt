/*
 * Stores one CalendarMonthPreview per key as Gson JSON in cacheDir/release_calendar, with the file
 * named by calendarCacheDigest of the key. Both calls run on the IO dispatcher, and neither throws
 * on file or parse errors.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The last month each calendar showed, kept in the app's cache folder, so a month shows at once
 * the next time while it loads again. [key] names a month of one profile and source set.
 */
@Singleton
class ReleaseCalendarCache @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val gson = Gson()

    private fun file(key: String): File = File(File(context.cacheDir, "release_calendar"), "${calendarCacheDigest(key)}.json")

    suspend fun readMonth(key: String): CalendarMonthPreview? = withContext(Dispatchers.IO) {
        val file = file(key)
        if (!file.isFile) return@withContext null
        // Gson can leave Kotlin non-null fields null when the JSON lacks them, so a preview
        // without entries or sourceCounts counts as no cache.
        runCatching { gson.fromJson(file.readText(), CalendarMonthPreview::class.java) }.getOrNull()
            ?.takeIf { it.entries != null && it.sourceCounts != null }
    }

    suspend fun writeMonth(key: String, preview: CalendarMonthPreview) = withContext(Dispatchers.IO) {
        val file = file(key)
        file.parentFile?.mkdirs()
        // A failed write is dropped; the next read simply misses.
        runCatching { file.writeText(gson.toJson(preview)) }
        Unit
    }
}
