/*
 * Holds the recording list in one StateFlow, loaded lazily from SharedPreferences the first time
 * any accessor runs and rewritten as JSON after every change. Every mutation goes through update.
 * It applies a transform under a lock, trims the result, publishes it and persists it, so readers
 * of snapshot or recordings see the same list that was saved.
 */
package com.zenvaria.tv.recording

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 定时录制列表的进程内单例存储，持久化到 SharedPreferences。
 */
object LiveRecordingStore {

    private const val PREFS = "live_recordings"
    /**
     * The whole list is stored under this key as one JSON string.
     */
    private const val KEY = "recordings_v1"

    private val gson = Gson()
    private val lock = Any()

    /**
     * Volatile so the unlocked fast check in ensureLoaded sees the flag set by another thread.
     */
    @Volatile private var loaded = false
    private val state = MutableStateFlow<List<LiveRecording>>(emptyList())

    fun recordings(context: Context): StateFlow<List<LiveRecording>> {
        ensureLoaded(context)
        // Callers get a read-only view; writes go only through update.
        return state.asStateFlow()
    }

    fun snapshot(context: Context): List<LiveRecording> {
        ensureLoaded(context)
        return state.value
    }

    fun upsert(context: Context, recording: LiveRecording) {
        update(context) { current ->
            listOf(recording) + current.filterNot { it.id == recording.id }
        }
    }

    // 就地改一条（如取消）
    fun modify(context: Context, id: String, change: (LiveRecording) -> LiveRecording) {
        update(context) { current -> current.map { if (it.id == id) change(it) else it } }
    }

    // 库里删一条，有录成的文件顺手删掉
    fun delete(context: Context, id: String) {
        // Read before the removal, since the entry and its filePath are gone afterwards.
        val target = snapshot(context).firstOrNull { it.id == id }
        update(context) { current -> current.filterNot { it.id == id } }
        // A failed file delete is ignored; the entry is already removed from the list.
        target?.filePath?.let { runCatching { File(it).delete() } }
    }

    // 录制文件统一落在这个目录，外部存储不可用时退回私有目录
    fun directory(context: Context): File {
        val base = runCatching {
            context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        }.getOrNull() ?: File(context.filesDir, "recordings")
        // The mkdirs result is not checked; the directory is returned either way.
        return File(base, "Recordings").apply { mkdirs() }
    }

    fun update(
        context: Context,
        transform: (List<LiveRecording>) -> List<LiveRecording>
    ): List<LiveRecording> {
        ensureLoaded(context)
        synchronized(lock) {
            // The transform sees the list as it is inside the lock, so concurrent updates do not
            // overwrite one another.
            val next = transform(state.value).trimmedRecordings()
            state.value = next
            // apply writes asynchronously; the in-memory state is already updated when it returns.
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY, gson.toJson(next)).apply()
            return next
        }
    }

    private fun ensureLoaded(context: Context) {
        // The unlocked check comes first, then a second one under the lock, so only one thread
        // reads the preferences.
        if (loaded) return
        synchronized(lock) {
            if (loaded) return
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // Missing or unparseable JSON yields an empty list instead of an exception.
            val restored = prefs.getString(KEY, null)?.let {
                runCatching {
                    gson.fromJson<List<LiveRecording>>(it, object : TypeToken<List<LiveRecording>>() {}.type)
                }.getOrNull()
            }.orEmpty()
            // 每个进程只加载一次，所以这里只在进程重启后生效
            state.value = restored.sanitizedRecordings().afterRestart(System.currentTimeMillis())
            loaded = true
        }
    }
}
