/*
 * Acts as a suspend lambda whose CoroutineScope argument goes unused: the LiveWork subtype chooses
 * the engine (audio segment with context) or the translator (caption sentence), and both also get
 * the name and the RTL flag.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.os.SystemClock

import kotlinx.coroutines.CoroutineScope

/**
 * Runs one unit of live work through the engine or the caption translator, records the latency of
 * cue results and always releases the in-flight permit.
 */
internal class LiveSubtitleSessionStartWorkerDeferredClosure1x1(
    private val work: LiveWork,
    private val session: LiveSubtitleSession,
    private val context: List<String>,
    private val name: String,
    private val isRtl: Boolean,
) : suspend (CoroutineScope) -> LiveEngineResult {

    override suspend fun invoke(scope: CoroutineScope): LiveEngineResult {
        return try {
            val started = SystemClock.elapsedRealtime()
            val result = when (work) {
                is LiveWork.Audio -> session.engine.process(
                    work.segment,
                    context,
                    name,
                    isRtl,
                )
                is LiveWork.Caption -> session.captionTranslator.translate(
                    work.sentence,
                    name,
                    isRtl,
                )
            }
            // Latency is measured on the elapsed-realtime clock from just before dispatch, so it
            // includes any suspension inside process or translate; results that are not cues are
            // returned untimed.
            if (result is LiveEngineResult.Cues) {
                session.recordLatency(SystemClock.elapsedRealtime() - started)
            }
            result
        } finally {
            // Runs even when processing throws or the coroutine is cancelled.
            session.inFlight.release()
        }
    }
}
