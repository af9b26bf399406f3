/*
 * Waits out the autoplay quality window and then, if nothing has been picked yet, starts playback
 * of the best stream from the newest merged list. It shares the autoplaySelected flag and the
 * lastMergedStreams snapshot with the stream collector that launches it. Whichever of the two sets
 * the flag first is the one that selects a stream.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.delay

class AutoplayDeferredAction(
    private val autoplayQualityWindowMs: Long,
    private val autoplaySelected: AtomicReference<Boolean?>,
    private val lastMergedStreams: AtomicReference<List<StreamSource>?>,
    private val hasHomeServerConnections: Boolean,
    private val homeServerAutoplayWaitMs: Long,
    private val collectionStartMs: Long,
    private val model: PlayerViewModel,
    private val preferredLanguage: String,
    private val mergedStreams: List<StreamSource>,
) {
    suspend fun run() {
        delay(autoplayQualityWindowMs)
        // The collector may have autoplayed during the delay, so stop here to avoid selecting a
        // second time.
        if (autoplaySelected.get() == true) return
        // This prefers the collector's newest merge and falls back to the list captured at launch
        // when that snapshot is empty; the collector stores a list before launching this job.
        var streams = lastMergedStreams.get()!!.ifEmpty { mergedStreams }
        // Without a home-server stream yet, wait out the remaining home-server window and re-merge.
        if (hasHomeServerConnections && streams.none { it.addonId.startsWith("homeserver:") }) {
            // For example, with a 4000 ms wait and 1500 ms already elapsed since collection began,
            // this delays a further 2500 ms; if the window has passed, it re-merges at once.
            val waitMs = homeServerAutoplayWaitMs - (System.currentTimeMillis() - collectionStartMs)
            if (waitMs > 0) delay(waitMs)
            streams = model.sortStreamsByQualityAndSize(
                (model._uiState.value.streams + streams).distinctBy { providerScopedStreamIdentity(it) },
                preferredLanguage,
            )
        }
        val eligibleStreams = eligiblePlayerAutoplayStreams(
            streams = streams,
            minimumQuality = model.autoPlayMinimumQuality,
            limits = model.autoPlayLimits,
        )
        // The eligible list only gates the pick; the full sorted list is what gets handed to
        // autoplaySelectBest.
        if (eligibleStreams.isNotEmpty()) {
            autoplaySelected.set(true)
            val topInfo = streams.take(5).joinToString(" | ") { describeStream(model, it) }
            playbackDiag("autoplayDeferred streams=${streams.size} top=$topInfo")
            model.autoplaySelectBest(streams, preferredLanguage)
        }
    }

    companion object {
        private fun describeStream(model: PlayerViewModel, source: StreamSource): CharSequence {
            return model.streamDiag(source)
        }
    }
}
