/*
 * Publishes each subtitle cue to the manager's bilingual bus and starts the work that fills in its
 * second line. With the embedded-track source, the secondary source is told about the cue and
 * queried at once, and one delayed retry is scheduled when that gave no text and was not marked
 * unreliable. Otherwise a cached translation is used, or an async translation is launched. Every
 * async result returns through deliverTranslation with the token from showCue, so results arriving
 * after a newer cue or a clear are dropped.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Publishes subtitle cues to the bilingual bus and schedules the follow-up
 * translation or secondary-track lookup for each cue.
 */
class BilingualCuePublisher(
    private val manager: SubtitleTranslationManager,
    private val scope: CoroutineScope,
) {

    fun clear(presentationTimeUs: Long) {
        // Presentation times are microseconds, so dividing by 1000 gives milliseconds, e.g.
        // 2_500_000 becomes 2500.
        manager.secondarySource?.onPrimaryCleared(presentationTimeUs / 1000L)
        manager.bilingualBus.clear()
    }

    fun publish(text: String, presentationTimeUs: Long) {
        val bus = manager.bilingualBus
        if (manager.bilingualSource == SubtitleTranslationManager.BilingualSource.EMBEDDED_TRACK) {
            val source = manager.secondarySource
            val positionMs = presentationTimeUs / 1000L
            source?.onPrimaryShown(text, positionMs)
            val initial = source?.lookup(text, positionMs)
            // The text doubles as the source key, so later deliveries apply only while this same
            // cue is still shown.
            val token = bus.showCue(text, original = text, cachedTranslation = initial?.text)
            initial?.let { lookup ->
                runCatching { manager.onSecondaryLookup?.invoke(lookup) }
            }
            // No secondary text yet (and not marked unreliable): look it up once
            // more after a short delay.
            if (source != null &&
                initial?.text == null &&
                initial?.status != DualTrackSecondarySource.Status.UNRELIABLE
            ) {
                scope.launch {
                    delay(RETRY_LOOKUP_MS)
                    val delayed = source.lookup(text, positionMs).text
                    // A null retry result leaves the frame untouched.
                    if (delayed != null) bus.deliverTranslation(token, text, delayed, false)
                }
            }
        } else {
            val cached = manager.getCached(text)
            val token = bus.showCue(text, text, cached)
            // Nothing is launched when a cached translation exists or the manager reports no
            // translation is needed.
            if (cached == null && manager.translationNeeded) {
                scope.launch {
                    // Any other error delivers the original text with failed set, so the bus
                    // stores no translation and marks the frame failed; cancellation is rethrown
                    // so the scope can stop this coroutine.
                    val (translated, succeeded) = try {
                        manager.translateDetailed(text)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        text to false
                    }
                    bus.deliverTranslation(token, text, translated, !succeeded)
                }
            }
        }
    }

    private companion object {
        const val RETRY_LOOKUP_MS = 600L
    }
}
