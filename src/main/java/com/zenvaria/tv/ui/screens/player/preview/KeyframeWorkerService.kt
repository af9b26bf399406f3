/*
 * Runs seek-preview keyframe extraction for clients bound through a Messenger. Every native call
 * is serialized on one worker thread, and each reply is a frame or an empty result tagged with the
 * request id. The main-looper handler records the newest id in current, interrupts older native
 * work with it and queues the extraction. MSG_INTERRUPT cancels a request only while it is still
 * the newest. nativeReady gates every interrupt and close, and memory pressure and onDestroy queue
 * the close on the worker behind any running extraction.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.app.ActivityManager
import android.app.Service
import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class KeyframeWorkerService : Service() {
    // All native work is serialized on this single worker.
    private val worker = Executors.newSingleThreadExecutor()

    // Id of the latest accepted request.
    private var current = 0L
    /**
     * Written on the main looper and on the worker and read on both, hence volatile; this code
     * only ever sets it to true.
     */
    @Volatile
    private var nativeReady = false

    // Messages arrive on the main looper; native work is handed to the worker.
    private val inbox = Messenger(Handler(Looper.getMainLooper()) { message ->
        val generation = message.data.getLong("id")
        when (message.what) {
            MSG_REQUEST -> {
                val client = message.replyTo
                val url = message.data.getString("url").orEmpty()
                // A missing position or size defaults to -1, which fails the check before the
                // native call, so the client gets an empty result.
                val slotMs = message.data.getLong("position", -1L)
                val sizeBytes = message.data.getLong("size", -1L)
                val paused = message.data.getBoolean("paused", false)
                // This is recorded before the work is queued, so a later MSG_INTERRUPT carrying
                // this id is honoured while the work waits or runs.
                current = generation
                // A new request interrupts with its positive id, while MSG_INTERRUPT and memory
                // pressure pass the negated id and onDestroy passes Long.MIN_VALUE. If the native
                // class fails to link, the LinkageError skips the queueing and an empty result is
                // sent at once, with nativeReady left false.
                try {
                    // Interrupt whatever older request is still inside native code.
                    KeyframeNative.interrupt(generation)
                    nativeReady = true
                    worker.execute {
                        // While paused the preview runs at normal priority, otherwise at the lowest.
                        Process.setThreadPriority(
                            if (paused) Process.THREAD_PRIORITY_DEFAULT else Process.THREAD_PRIORITY_LOWEST
                        )
                        val memory = ActivityManager.MemoryInfo().also {
                            (getSystemService(ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
                        }
                        val started = SystemClock.elapsedRealtime()
                        // If the low-memory flag is set or less than 128 MiB is available (say 100
                        // MiB), no native call is made, but the result is still logged and sent as
                        // empty.
                        val frame = if (memory.lowMemory || memory.availMem < MIN_PREVIEW_HEAP_BYTES) {
                            null
                        } else {
                            try {
                                // Only loopback HTTP URLs with a port, a non-negative position and
                                // a positive size reach native code; a position of -1 yields null.
                                if (url.startsWith("http://127.0.0.1:") && slotMs >= 0L && sizeBytes > 0L) {
                                    KeyframeNative.frame(url, slotMs, generation, sizeBytes, paused)
                                } else {
                                    null
                                }
                            } catch (_: Throwable) {
                                // A native failure becomes an empty frame, so the client still
                                // gets a reply for this id.
                                null
                            }
                        }
                        Log.i(
                            "SeekPreviewWorker",
                            "targetMs=$slotMs elapsedMs=${SystemClock.elapsedRealtime() - started} " +
                                "ready=${frame != null} lowMemory=${memory.lowMemory} " +
                                "freeMiB=${memory.availMem / (1024 * 1024)}"
                        )
                        sendResult(client, generation, frame)
                    }
                } catch (_: LinkageError) {
                    sendResult(client, generation, null)
                }
                true
            }
            // An interrupt carrying an older id is ignored, since the newer request already
            // interrupted that work on arrival.
            MSG_INTERRUPT -> {
                // Only the live native generation can be interrupted.
                if (current == generation && nativeReady) KeyframeNative.interrupt(-generation)
                true
            }
            MSG_REGISTER -> {
                // Native loading runs on the worker, never on the main looper.
                val client = message.replyTo
                // The reply is queued behind any pending extraction, so it waits for earlier
                // native work.
                worker.execute { replyReadiness(client, generation) }
                true
            }
            else -> true
        }
    })

    override fun onBind(intent: Intent?): IBinder = inbox.binder

    private fun replyReadiness(client: Messenger?, generation: Long) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST)
        val memory = ActivityManager.MemoryInfo().also {
            (getSystemService(ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }
        // Because of short-circuit order, the library is not loaded under memory pressure and
        // ready is false.
        val available = !memory.lowMemory && memory.availMem >= MIN_PREVIEW_HEAP_BYTES &&
            run {
                try {
                    KeyframeNative.ensureLoaded()
                    nativeReady = true
                    true
                } catch (_: Throwable) {
                    false
                }
            }
        try {
            client?.send(Message.obtain(null, MSG_PREVIEW_READY).apply {
                data = Bundle().apply {
                    putLong("id", generation)
                    putBoolean("ready", available)
                }
            })
        } catch (_: Throwable) {
            // The client may be gone; only this reply is lost.
        }
    }

    private fun closeNativeIfReady() {
        if (nativeReady) KeyframeNative.close()
    }

    override fun onDestroy() {
        // Cancel native extraction before the worker releases the native side.
        if (nativeReady) KeyframeNative.interrupt(Long.MIN_VALUE)
        // The close is queued before shutdown because shutdown still runs tasks already queued but
        // rejects new ones.
        worker.execute { closeNativeIfReady() }
        worker.shutdown()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        releaseForMemoryPressure()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // RUNNING_LOW, RUNNING_CRITICAL, BACKGROUND and every higher level trigger a release;
        // RUNNING_MODERATE and UI_HIDDEN do not.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
        ) {
            releaseForMemoryPressure()
        }
    }

    /**
     * Interrupts the newest request with its negated id and queues a close after it; unlike
     * onDestroy, the worker stays open for later requests.
     */
    private fun releaseForMemoryPressure() {
        if (!nativeReady) return
        KeyframeNative.interrupt(-current)
        worker.execute { closeNative() }
    }

    private fun closeNative() {
        KeyframeNative.close()
    }

    /**
     * A null frame sends only the id, so a missing bitmap key marks an empty result; the finally
     * recycles the bitmap whether or not the send succeeded.
     */
    private fun sendResult(client: Messenger?, generation: Long, frame: KeyframeResult?) {
        try {
            client?.send(Message.obtain(null, MSG_RESULT).apply {
                data = Bundle().apply {
                    putLong("id", generation)
                    if (frame != null) {
                        putParcelable("bitmap", frame.bitmap)
                        putLong("position", frame.positionMs)
                    }
                }
            })
        } catch (_: RemoteException) {
            // The client died; the frame is simply dropped.
        } finally {
            frame?.bitmap?.recycle()
        }
    }

    private companion object {
        const val MSG_REQUEST = 1
        const val MSG_INTERRUPT = 2
        const val MSG_RESULT = 3
        const val MSG_REGISTER = 4
        const val MSG_PREVIEW_READY = 5
        /**
         * 128 MiB, or 134,217,728 bytes, compared against availMem.
         */
        const val MIN_PREVIEW_HEAP_BYTES = 128L * 1024 * 1024
    }
}
