/*
 * Binds to KeyframeWorkerService and exchanges Messenger messages with it, turning frame and
 * preparation requests into suspending calls. Each request carries an id from one shared counter.
 * The worker's reply to the inbox handler on the main looper finds the waiting deferred by that
 * id. frameAt and prepare switch to the main thread, and close launches there, so the maps and
 * flags are only touched on that thread, as are the connection callbacks. Both calls go through
 * connect first, which binds lazily and waits up to 2.5 s for the binder. Disconnects, dead
 * bindings and close release every waiter.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.Closeable
import java.util.concurrent.atomic.AtomicLong

/** Messenger-based client of [KeyframeWorkerService]. */
class KeyframeWorkerClient(
    context: Context
) : Closeable {

    companion object {
        /**
         * Shared by every client instance, so frame and preparation ids never repeat within the
         * process.
         */
        private val nextId = AtomicLong()
    }

    private val app = context.applicationContext

    // Replies from the worker arrive on the main looper.
    private val inbox = Messenger(Handler(Looper.getMainLooper()) { message ->
        if (message.what == PREPARED) {
            // A PREPARED reply whose id is not the current preparation is stale and ignored.
            val pending = preparation?.takeIf { it.first == message.data.getLong("id") }
            if (pending != null) {
                prepared = message.data.getBoolean("ready")
                pending.second.complete(prepared)
                preparation = null
            }
        }
        if (message.what == RESULT) {
            // Without the Bitmap class loader the parcelable bitmap could not be read from the
            // bundle.
            val data = message.data.apply { classLoader = Bitmap::class.java.classLoader }
            val bitmap = data.getParcelable<Bitmap>("bitmap")
            // Removing the entry means a duplicate or late reply for this id finds no waiter.
            val deferred = pending.remove(data.getLong("id"))
            // A missing position becomes -1; a reply without a bitmap yields a null result.
            val result = bitmap?.let { KeyframeResult(it, data.getLong("position", -1L)) }
            // Nobody took the bitmap, so free it here.
            if (deferred?.complete(result) != true) bitmap?.recycle()
        }
        // Returning true marks every message as handled.
        true
    })

    /**
     * Open frame requests keyed by id, kept in insertion order.
     */
    private val pending = linkedMapOf<Long, CompletableDeferred<KeyframeResult?>>()
    private var remote: Messenger? = null
    /**
     * Replaced on every new bind and on disconnect, so later connect calls wait for the next
     * connection rather than a finished one.
     */
    private var connected = CompletableDeferred<Messenger>()
    /**
     * One in-flight preparation (id, result) that concurrent prepare calls share.
     */
    private var preparation: Pair<Long, CompletableDeferred<Boolean>>? = null
    private var prepared = false
    private var bound = false
    private var closed = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Messenger(service).also { remote = it; connected.complete(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            remote = null
            prepared = false
            preparation?.second?.complete(false)
            preparation = null
            // Open frame requests finish with null instead of hanging.
            pending.values.forEach { it?.complete(null) }
            pending.clear()
            connected = CompletableDeferred()
        }

        override fun onNullBinding(name: ComponentName?) {
            connected.completeExceptionally(IllegalStateException("No worker"))
        }

        override fun onBindingDied(name: ComponentName?) {
            onServiceDisconnected(name)
            // Unbinding a dead binding and clearing bound makes the next connect bind again.
            if (bound) runCatching { app.unbindService(this) }
            bound = false
        }
    }

    override fun close() {
        // Runs on the main thread so teardown cannot interleave with the inbox handler or a
        // running request.
        CoroutineScope(Dispatchers.Main).launch {
            closed = true
            prepared = false
            preparation?.second?.cancel(); preparation = null
            pending.values.forEach { it?.cancel() }; pending.clear()
            if (bound) runCatching { app.unbindService(connection) }; bound = false; remote = null
        }
    }

    /** Requests a frame near [positionMs]; null when the worker is unavailable or the request fails. */
    suspend fun frameAt(
        url: String,
        positionMs: Long,
        size: Long,
        playbackPaused: Boolean = false
    ): KeyframeResult? = withContext(Dispatchers.Main) {
        // Null when closed, when binding is refused, or when no binder arrives within 2.5 s.
        val messenger = connect() ?: return@withContext null
        val id = nextId.incrementAndGet()
        val deferred = CompletableDeferred<KeyframeResult?>()
        pending[id] = deferred
        try {
            messenger.send(Message.obtain(null, FRAME).apply {
                replyTo = inbox
                data = Bundle().apply {
                    putLong("id", id)
                    putString("url", url)
                    putLong("position", positionMs)
                    putLong("size", size)
                    putBoolean("paused", playbackPaused)
                }
            })
            deferred.await()
        } catch (e: RemoteException) {
            null
        } finally {
            // Runs on success, RemoteException and coroutine cancellation alike.
            pending.remove(id)
            // Tell the worker to drop a request that is no longer awaited.
            if (!deferred.isCompleted) {
                deferred.cancel()
                runCatching {
                    messenger.send(Message.obtain(null, CANCEL).apply {
                        data = Bundle().apply { putLong("id", id) }
                    })
                }
            }
        }
    }

    suspend fun prepare(): Boolean = withContext(Dispatchers.Main) {
        if (closed) return@withContext false
        val messenger = connect() ?: return@withContext false
        // Checked after connect, because connect may be what triggers the first bind.
        if (prepared) return@withContext true
        // A second caller joins the existing request instead of sending another PREPARE.
        val request = preparation ?: run {
            val id = nextId.incrementAndGet()
            val deferred = CompletableDeferred<Boolean>()
            Pair(id, deferred).also { created ->
                preparation = created
                try {
                    messenger.send(Message.obtain(null, PREPARE).apply {
                        replyTo = inbox
                        data = Bundle().apply { putLong("id", id) }
                    })
                } catch (e: RemoteException) {
                    deferred.complete(false)
                }
            }
        }
        (withTimeoutOrNull(2_500L) { request.second.await() } ?: false)
            .also { if (preparation === request) preparation = null }
    }

    private suspend fun connect(): Messenger? {
        if (closed) return null
        if (!bound) {
            // A fresh deferred before binding keeps an earlier failed or completed one from
            // answering this bind.
            connected = CompletableDeferred()
            bound = app.bindService(
                Intent(app, KeyframeWorkerService::class.java),
                connection,
                Context.BIND_AUTO_CREATE or Context.BIND_NOT_FOREGROUND or Context.BIND_WAIVE_PRIORITY
            )
            if (!bound) return null
        }
        // Uses the known remote directly; otherwise waits for onServiceConnected, giving null
        // after 2,500 ms.
        return withTimeoutOrNull(2_500L) { remote ?: connected.await() }
    }
}
