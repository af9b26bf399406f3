package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.content.Context
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * One AI-subtitle session: the speech pipeline (prefer the source's own
 * captions, listen otherwise), the request worker, the cue scheduler and
 * the status/latency state.
 */
class LiveSubtitleSession(
    context: Context,
    internal val engine: LiveSubtitleEngine,
    internal val captionTranslator: LiveCaptionTranslator,
) {
    /**
     * Coroutines run on the main thread, so session fields other than captionsUntilUs are only
     * touched from there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    //  work queue into the worker
    private val segments = Channel<LiveWork>(
        capacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private var worker: Job? = null

    // End of the last caption sentence plus its holdover window: while
    // captions run, audio segments starting before it are not sent.
    @Volatile
    private var captionsUntilUs = Long.MIN_VALUE

    internal val inFlight = Semaphore(MAX_IN_FLIGHT)
    val pipeline =
        LiveSpeechPipeline(
            context,
            { segment: SpeechSegment, generation: Int ->
                segments.trySend(LiveWork.Audio(segment, generation))
            },
            { sentence: CaptionSentence, generation: Int ->
                captionsUntilUs = sentence.endUs + CAPTION_HOLDOVER_US
                segments.trySend(LiveWork.Caption(sentence, generation))
            },
            { mime: String ->
                scope.launch { setStatus(LiveAiSubsStatus.Unsupported(mime)) }
            },
        )
    private val scheduler = LiveCueScheduler()

    private val _cue = MutableStateFlow<LiveCue?>(null)
    val cue: StateFlow<LiveCue?> = _cue.asStateFlow()

    private val _status = MutableStateFlow<LiveAiSubsStatus>(LiveAiSubsStatus.Off)
    val status: StateFlow<LiveAiSubsStatus> = _status.asStateFlow()

    private var positionUs = 0L
    private var languageName = "English"
    private var rtl = false

    /** Generation epoch — bumped on every stop/reset (result routing). */
    internal var epoch = 0

    //  running/quota gating
    private var running = false
    private var pausedUntilMs = 0L
    private var quotaBackoffMs = QUOTA_BACKOFF_START_MS

    //  context window (last delivered lines, oldest first)
    private val recentLines = ArrayDeque<String>()

    //  latency window
    private val latencies = ArrayDeque<Long>()

    /** p95 request round trip over the recent window, for the status card. */
    val latencyP95Ms: Long?
        get() = percentile95(latencies.toList())

    internal fun recordLatency(ms: Long) {
        latencies.addLast(ms)
        // Keeps the newest LATENCY_SAMPLES round trips; older ones fall off the front.
        while (latencies.size > LATENCY_SAMPLES) latencies.removeFirst()
    }

    private fun shouldSend(work: LiveWork): Boolean {
        val isAudio = work is LiveWork.Audio
        val startUs =
            when (work) {
                is LiveWork.Audio -> work.segment.startUs
                is LiveWork.Caption -> work.sentence.startUs
            }
        val endUs =
            when (work) {
                is LiveWork.Audio -> work.segment.endUs
                is LiveWork.Caption -> work.sentence.endUs
            }
        // While captions run, audio is skipped: a sentence ending at 5 s sets captionsUntilUs to
        // 25 s, so any audio segment starting at or before 25 s is dropped and the source's
        // captions win.
        if (isAudio && startUs <= captionsUntilUs) return false
        val s = _status.value
        if (s is LiveAiSubsStatus.InvalidKey || s is LiveAiSubsStatus.Unsupported) return false
        val nowMs = SystemClock.elapsedRealtime()
        // An expired pause that tick has not yet cleared still lets work through here, so a
        // segment can probe the quota.
        if (s is LiveAiSubsStatus.QuotaPaused && nowMs < s.untilMs) return false
        // Offline only blocks until the retry time; after that one segment is sent as a probe.
        if (s is LiveAiSubsStatus.Offline && nowMs < pausedUntilMs) return false
        // The answer must still be able to land ahead of the estimated position.
        return endUs + 1_200_000L > pipeline.estimatedPositionUs() + MIN_ANSWER_US
    }

    private fun startWorker() {
        worker?.cancel()
        // Empties the queue so segments captured before a stop are never sent by the new worker.
        while (segments.tryReceive().isSuccess) Unit // drop stale work from before stop
        worker =
            scope.launch {
                // Responses are awaited in request order; the channel lets the
                // sender run up to MAX_IN_FLIGHT segments ahead.
                val ordered = Channel<Pair<Int, Deferred<LiveEngineResult?>>>(
                    capacity = MAX_IN_FLIGHT,
                )
                // Collector: applies each result only if its epoch is still current.
                launch {
                    // Results are awaited in send order, so a slow first request holds back a
                    // faster second one and cues are applied in order.
                    for ((sentEpoch, pending) in ordered) {
                        val result = pending.await()
                        // A result sent before a stop or new source carries an older epoch and is
                        // dropped even if it succeeded.
                        if (result != null && sentEpoch == epoch) apply(result)
                    }
                }
                for (work in segments) {
                    // Wait for a free request slot.
                    inFlight.acquire()
                    // Staleness checked after the wait.
                    if (work.generation != pipeline.generation || !shouldSend(work)) {
                        inFlight.release()
                        continue
                    }
                    // The epoch and context are captured before the request starts, so later
                    // resets or context changes don't leak into this request's routing.
                    val sentEpoch = epoch
                    val context = recentLines.toList()
                    val language = languageName
                    val isRtl = rtl
                    val slot =
                        async(
                            block = LiveSubtitleSessionStartWorkerDeferredClosure1x1(
                                work,
                                this@LiveSubtitleSession,
                                context,
                                language,
                                isRtl,
                            ),
                        )
                    ordered.send(sentEpoch to slot)
                }
            }
    }

    fun setTargetLanguage(
        name: String,
        isRtl: Boolean,
    ) {
        // Lines in the old language would mislead the next translation, so context is cleared only
        // when the language actually changes.
        if (name != languageName) recentLines.clear()
        languageName = name
        rtl = isRtl
    }

    /** Stops the session and releases the pipeline and the scope. */
    fun release() {
        stop()
        // The session is stopped first, so no worker is left feeding the pipeline when it is
        // released.
        pipeline.release()
        scope.cancel()
    }

    /** The key changed — let an InvalidKey/NoKey state retry. */
    fun onKeyChanged() {
        when (_status.value) {
            is LiveAiSubsStatus.InvalidKey, is LiveAiSubsStatus.NoKey -> {
                // Lets the next request retry with the new key.
                setStatus(if (running) LiveAiSubsStatus.Running else LiveAiSubsStatus.Off)
            }

            else -> Unit
        }
    }

    /** New source: drop every line of the old one's schedule and context. */
    fun onNewSource() {
        // Answers for the old source are discarded by the epoch change, and the caption holdover
        // is cleared.
        epoch++
        captionsUntilUs = Long.MIN_VALUE
        scheduler.clear()
        recentLines.clear()
        _cue.value = null
        // Unsupported belonged to the old source, so the new source gets to try again.
        if (_status.value is LiveAiSubsStatus.Unsupported) {
            setStatus(if (running) LiveAiSubsStatus.Running else LiveAiSubsStatus.Off)
        }
    }

    /** Follows the playback position and publishes the cue due at it. */
    fun tick(
        periodPositionUs: Long,
        playing: Boolean,
    ) {
        positionUs = periodPositionUs
        pipeline.onPosition(periodPositionUs, playing)
        val nowMs = SystemClock.elapsedRealtime()
        val s = _status.value
        // Once the pause time has passed, the status goes back to Running so the next segment can
        // be sent.
        if (s is LiveAiSubsStatus.QuotaPaused && nowMs >= s.untilMs) {
            setStatus(LiveAiSubsStatus.Running)
        } // the next shouldSend lets a segment probe the quota again
        // Nothing is shown while stopped, even if the scheduler still holds cues.
        _cue.value = if (running) scheduler.cueAt(periodPositionUs) else null
    }

    /** Applies the enabled, key and capture state. */
    fun update(
        enabled: Boolean,
        hasKey: Boolean,
        capture: Boolean,
    ) {
        if (!enabled) {
            stop()
            return
        }
        if (!hasKey) {
            stop()
            setStatus(LiveAiSubsStatus.NoKey)
            return
        }
        if (!running) {
            running = true
            // An existing InvalidKey, Unsupported, Offline or QuotaPaused status is kept when
            // starting.
            if (_status.value is LiveAiSubsStatus.Off || _status.value is LiveAiSubsStatus.NoKey) {
                setStatus(LiveAiSubsStatus.Running)
            }
            startWorker()
        }
        val gated =
            _status.value is LiveAiSubsStatus.InvalidKey || _status.value is LiveAiSubsStatus.Unsupported
        // Capture stays off while the key is invalid or the stream is unsupported; onKeyChanged or
        // onNewSource clear those states.
        pipeline.active = capture && !gated
    }

    private fun stop() {
        running = false
        pipeline.active = false
        worker?.cancel()
        worker = null
        // Bumping the epoch makes the collector drop every answer still in flight.
        epoch++
        scheduler.clear()
        _cue.value = null
        if (_status.value !is LiveAiSubsStatus.Off) setStatus(LiveAiSubsStatus.Off)
    }

    internal fun setStatus(next: LiveAiSubsStatus) {
        if (_status.value != next) LiveAiSubsLog.i("status: $next")
        _status.value = next
    }

    internal fun apply(result: LiveEngineResult) {
        when (result) {
            is LiveEngineResult.Cues -> {
                // A success resets the quota backoff and clears an Offline or QuotaPaused status.
                quotaBackoffMs = QUOTA_BACKOFF_START_MS
                if (
                    _status.value is LiveAiSubsStatus.Offline ||
                    _status.value is LiveAiSubsStatus.QuotaPaused
                ) {
                    setStatus(LiveAiSubsStatus.Running)
                }
                // Cues are scheduled relative to the current playback position.
                scheduler.add(result.cues, positionUs)
                for (cue in result.cues) {
                    recentLines.addLast(cue.text)
                    // Only the last CONTEXT_LINES delivered lines, oldest first, are kept as
                    // context.
                    while (recentLines.size > CONTEXT_LINES) recentLines.removeFirst()
                }
            }

            LiveEngineResult.InvalidKey ->
                setStatus(LiveAiSubsStatus.InvalidKey)

            LiveEngineResult.QuotaExceeded -> {
                setStatus(LiveAiSubsStatus.QuotaPaused(SystemClock.elapsedRealtime() + quotaBackoffMs))
                // Each quota hit doubles the next pause: 30 s, 60 s, 120 s, then capped at 240 s.
                // The first Cues result resets it to 30 s.
                quotaBackoffMs = (quotaBackoffMs shl 1).coerceAtMost(QUOTA_BACKOFF_MAX_MS)
            }

            // Cues still scheduled keep showing; the first success
            // restores Running.
            LiveEngineResult.Offline -> {
                pausedUntilMs = SystemClock.elapsedRealtime() + OFFLINE_RETRY_MS
                setStatus(LiveAiSubsStatus.Offline)
            }

            is LiveEngineResult.Failed ->
                LiveAiSubsLog.w("segment failed: ${result.reason}")
        }
    }

    private companion object {
        /** Number of recent delivered lines kept as translation context. */
        const val CONTEXT_LINES = 3

        /** Size of the latency window for the p95 figure. */
        const val LATENCY_SAMPLES = 30
        const val QUOTA_BACKOFF_START_MS = 30_000L
        const val QUOTA_BACKOFF_MAX_MS = 240_000L

        /** Offline probe cadence — first success flips the status back. */
        const val OFFLINE_RETRY_MS = 10_000L

        /** Minimum position headroom a segment's answer needs to be worth sending. */
        const val MIN_ANSWER_US = 800_000L

        /** After captions deliver, hold the speech path off for this long past
         *  the last sentence. */
        const val CAPTION_HOLDOVER_US = 20_000_000L // 20 s

        /** Maximum number of requests in flight at once. */
        const val MAX_IN_FLIGHT = 2
    }
}
