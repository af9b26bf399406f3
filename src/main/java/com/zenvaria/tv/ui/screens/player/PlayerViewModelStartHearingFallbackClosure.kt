/*
 * Coroutine body that loads a subtitle's raw text, preferring a preloaded copy's URL. It parses
 * the text into timed cues on the Default dispatcher and hands them to audioSync.takeOver. After
 * each suspending step it re-checks the sync generation and the user's subtitle choice, so a run
 * that has gone stale returns without side effects. Before the hand-off it either activates AI
 * translation or selects a localized, auto-synced copy of the original if that copy is not already
 * shown. onFailed runs when no text loads or when takeOver returns false.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.audiosync.ArvioAudioSync
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PlayerViewModelStartHearingFallbackClosure(
    private val model: PlayerViewModel,
    private val original: Subtitle,
    private val generation: Long,
    private val streamUrl: String,
    private val onFailed: () -> Unit,
    private val audioSync: ArvioAudioSync,
    private val localAnchor: ArvioAudioSync.LocalAnchor
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val preloaded = model.preloadedCopyFor(original)?.url
        // If loading from the preloaded URL returns null, the Elvis operator falls back to loading
        // from the original URL.
        val raw = preloaded
            ?.let { SubtitleSyncMatcher.loadRaw(it, original.lang) }
            ?: SubtitleSyncMatcher.loadRaw(original.url, original.lang)
        // The load suspends, so state may have changed meanwhile; a new generation, a different
        // stream or a manual subtitle pick ends the run quietly, without calling onFailed.
        if (generation != model.audioSyncGeneration ||
            model._uiState.value.selectedStreamUrl != streamUrl ||
            model.userPickedSubtitle
        ) return
        if (raw == null) {
            onFailed()
            return
        }

        // Only the cue parsing runs on the Default dispatcher; the state changes after it run back
        // in the caller's context.
        val cues = withContext(Dispatchers.Default) { SubtitleSyncMatcher.parseCues(raw) }
        // Checked again after parsing; this time it also stops if hearing is no longer available.
        if (generation != model.audioSyncGeneration || !model.hearingAvailable || model.userPickedSubtitle) return
        model.audioSyncTarget = original
        model.audioSyncRaw = raw
        // Kept as a lambda so audioSync can re-read the AI settings and the subtitle list later,
        // rather than keep the value from this moment.
        val isAiSubtitleReady: () -> Boolean = {
            model.aiSubtitleEnabled && model.translationService.isConfigured &&
                model.findAiSourceSubtitle(model._uiState.value.subtitles) != null
        }
        val bridgeAvailable = isAiSubtitleReady()
        if (bridgeAvailable) {
            if (!model._uiState.value.isAiTranslating) model.activateAiTranslation(false)
        } else {
            val current = model._uiState.value.selectedSubtitle
            // The original subtitle counts as already shown only when no AI translation is active
            val alreadyOriginal = !model._uiState.value.isAiTranslating &&
                (current != null && !current.isEmbedded &&
                    current.provider == original.provider &&
                    current.id.removeSuffix("#retimed") == original.id)
            if (!alreadyOriginal) {
                model.applyAutoSync(original, null)
                val localized = model.localizeSubtitle(original, raw)
                model.selectSubtitle(localized, false)
            }
        }
        // bridgeAvailable is the snapshot taken above, while isAiSubtitleReady is passed along for
        // later checks.
        if (!audioSync.takeOver(original.url, cues, onFailed, localAnchor, isAiSubtitleReady, bridgeAvailable)) {
            onFailed()
        }
    }
}
