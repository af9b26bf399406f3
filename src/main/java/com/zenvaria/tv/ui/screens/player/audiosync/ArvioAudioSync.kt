/*
 * Runs one background sync loop at a time. takeOver cancels any previous loop and starts a
 * coroutine that polls the speech task for up to 24 rounds of 5 s. Each offset found becomes a new
 * model, timed from the local anchor.
 */
package com.zenvaria.tv.ui.screens.player.audiosync

import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps a subtitle in time with what is heard. Once it takes a subtitle over, audio sync's speech
 * task ([SyncTaskFunction] over [engine]) runs every few seconds of playback; each better offset
 * updates the subtitle's [SubtitleSyncModel] and goes to [onModel] ("subtitle key", model), and the
 * first one switches the player to the synced copy ([onSwitch]) unless the AI translation shows the
 * subtitle. No offset found in the rounds given counts as a failure.
 */
class ArvioAudioSync(
    private val engine: AsrSyncEngine,
    private val scope: CoroutineScope,
    private val onModel: (String, SubtitleSyncModel) -> Unit,
    private val onSwitch: (String) -> Unit,
    private val controller: AudioSubtitleSyncController = AudioSubtitleSyncController(),
) {
    /** Where playback stood when the subtitle was taken over, and the wall clock then. */
    data class LocalAnchor(val positionMs: Long, val wallClockMs: Long) {
        /** The playback position now, taking playback to have run on since the anchor. */
        fun positionNow(nowMs: Long = System.currentTimeMillis()): Long = positionMs + (nowMs - wallClockMs).coerceAtLeast(0L)
    }

    /**
     * The session the running job polls; stop flags it cancelled so in-flight tasks report
     * nothing.
     */
    private var session: AudioSubtitleSyncController.Session? = null
    private var job: Job? = null

    /**
     * Syncs the subtitle at [key] (its [cues]) to what is heard from [anchor] on. False when
     * nothing can listen or there are no cues; [onFailed] runs when no offset was found.
     */
    fun takeOver(
        key: String,
        cues: List<SubtitleSyncMatcher.TimedCue>,
        onFailed: () -> Unit,
        anchor: LocalAnchor,
        isAiSubtitleReady: () -> Boolean,
        bridgeAvailable: Boolean,
    ): Boolean {
        // Returns before stopping anything, so a refused take-over leaves a running sync
        // untouched.
        if (!engine.isAvailable || cues.isEmpty()) return false
        stop()
        val running = AudioSubtitleSyncController.Session(key, cues).also { session = it }
        job = scope.launch(Dispatchers.Default) {
            var model: SubtitleSyncModel? = null
            repeat(ROUNDS) {
                delay(ROUND_MS)
                // Checked after each wait, so a stop during the delay ends the loop without
                // another report.
                if (running.cancelled.get()) return@launch
                // A null result from the task leaves this round without an update and moves on to
                // the next.
                val offset = SyncTaskFunction(controller, running, engine).invoke() as Long? ?: return@repeat
                // Example: an anchor at 60,000 ms taken at wall time 1,000, read at wall time
                // 11,000, gives position 70,000. A clock that went back gives the anchor position.
                val updated = updateSyncModel(model, offset, anchor.positionNow())
                val first = model == null
                model = updated
                onModel(key, updated)
                // Only the first offset may switch tracks; later ones only refresh the model
                // through onModel.
                if (first && !bridgeAvailable && !isAiSubtitleReady()) onSwitch(key)
            }
            // A stopped sync is not reported as failed, but a full run of 24 rounds (about 120 s)
            // with no offset is.
            if (model == null && !running.cancelled.get()) onFailed()
        }
        return true
    }

    /** Ends the running sync; its tasks report nothing more. */
    fun stop() {
        session?.cancelled?.set(true)
        session = null
        job?.cancel()
        job = null
    }

    companion object {
        private const val ROUND_MS = 5_000L
        private const val ROUNDS = 24

        /** [model] with the offset [offsetMs] measured at [positionMs]. */
        @JvmStatic
        fun updateSyncModel(model: SubtitleSyncModel?, offsetMs: Long, positionMs: Long): SubtitleSyncModel =
            SubtitleSyncModel(offsetMs, positionMs, (model?.measurements ?: 0) + 1)
    }
}
