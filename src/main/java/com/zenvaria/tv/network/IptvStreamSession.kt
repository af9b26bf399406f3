/*
 * Keeps one stream's calls under a single lock. track registers each call with a fresh job, and
 * the wrapped response body completes that job when it closes. close marks the session closed,
 * drops it from its table and cancels whatever is still registered. The closed check and the
 * registration share the lock, so a call is either cancelled by close or refused outright.
 */
package com.zenvaria.tv.network

import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/** Thrown for a request of an [IptvStreamSession] that was closed. */
class IptvStreamSessionClosedException : IOException("IPTV stream session closed")

/**
 * One stream's hold on a connection slot of [account], as [IptvStreamSessionTable] hands it out.
 *
 * Requests made through [callFactory] carry the session; the [IptvPlaybackConnections]
 * interceptor of the client tracks them until their response body is closed, and refuses them
 * once the session is closed.
 */
class IptvStreamSession internal constructor(
    internal val account: IptvProviderAccount,
    internal val spare: Boolean,
    private val table: IptvStreamSessionTable,
) {
    private val lock = Any()
    private val calls = LinkedHashMap<Call, CompletableJob>()

    @Volatile
    var isClosed: Boolean = false
        private set

    /** Calls of [client] carrying this session; the client needs [IptvPlaybackConnections]. */
    fun callFactory(client: OkHttpClient): Call.Factory = Call.Factory { request ->
        client.newCall(request.newBuilder().tag(IptvStreamSession::class.java, this).build())
    }

    /** Cancels the calls in flight; the job completes once each of them has ended. */
    fun cancelCalls(): Job {
        // The copy is taken under the lock because ending calls removes them through finish, which
        // takes the same lock; cancelling then runs without holding it.
        val inFlight = synchronized(lock) { calls.entries.map { it.key to it.value } }
        inFlight.forEach { (call, _) -> call.cancel() }
        return allDone(inFlight.map { it.second })
    }

    /**
     * Frees the slot: later requests fail, calls in flight are cancelled. The job completes once
     * those calls have ended. Closing again changes nothing.
     */
    fun close(): Job {
        // This is set under the lock that track checks, so no call can register after this point.
        synchronized(lock) { isClosed = true }
        table.remove(this)
        // A second close finds the session already out of the table and returns a job over
        // whatever calls remain.
        return cancelCalls()
    }

    /** Runs [proceed] for [call] as one of this session's calls; see [IptvPlaybackConnections]. */
    internal fun track(call: Call, proceed: () -> Response): Response {
        val done = Job()
        synchronized(lock) {
            if (isClosed) throw IptvStreamSessionClosedException()
            calls[call] = done
        }
        // Runs once per call: when proceed fails, at once for a response without a body, or when
        // the tracked body closes. A body that is never closed keeps its call registered and its
        // job open.
        val finish: () -> Unit = {
            synchronized(lock) { calls.remove(call) }
            done.complete()
        }
        val response = try {
            proceed()
        } catch (t: Throwable) {
            finish()
            // A cancelled session's calls fail with an IOException. Wrapping it here lets
            // isIptvStreamSessionClosed tell them apart from network errors, with the original
            // kept as the cause.
            throw if (isClosed && t is IOException) IptvStreamSessionClosedException().apply { initCause(t) } else t
        }
        val body = response.body ?: return response.also { finish() }
        return response.newBuilder().body(TrackedBody(body, finish)).build()
    }

    private fun allDone(jobs: List<Job>): Job {
        val all = Job()
        // With nothing in flight, the returned job is already complete. Otherwise a countdown
        // completes it when the last job finishes; for example, three jobs complete it on the
        // third.
        if (jobs.isEmpty()) {
            all.complete()
            return all
        }
        val remaining = AtomicInteger(jobs.size)
        jobs.forEach { job -> job.invokeOnCompletion { if (remaining.decrementAndGet() == 0) all.complete() } }
        return all
    }

    /** A response body that reports its end once, when it is closed. */
    private class TrackedBody(
        private val delegate: ResponseBody,
        private val onClosed: () -> Unit,
    ) : ResponseBody() {
        /**
         * This is lazy, so every source() call returns the same wrapper and the delegate's source
         * is wrapped only once.
         */
        private val source: BufferedSource by lazy {
            object : ForwardingSource(delegate.source()) {
                private var closed = false

                override fun close() {
                    try {
                        super.close()
                    } finally {
                        // This runs in finally, so the call is released even when the delegate's
                        // close throws. The flag stops a second close from releasing it again.
                        if (!closed) {
                            closed = true
                            onClosed()
                        }
                    }
                }
            }.buffer()
        }

        override fun contentType(): MediaType? = delegate.contentType()

        override fun contentLength(): Long = delegate.contentLength()

        override fun source(): BufferedSource = source
    }
}
