package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Thread-safe holder of the latest composed [BilingualFrame].
 *
 * Async translation results merge in via [deliverTranslation], which DROPS any
 * result whose frame was already replaced. The overlay observes [frame].
 */
class BilingualCueBus {

    private val lock = Any()
    private var generation = 0L

    private val _frame = MutableStateFlow<BilingualFrame?>(null)
    val frame: StateFlow<BilingualFrame?> = _frame.asStateFlow()

    /**
     * Publishes a new cue with an optional cached translation. Returns the frame
     * generation.
     */
    fun showCue(sourceKey: String, original: String, cachedTranslation: String?): Long = synchronized(lock) {
        generation += 1
        val frame = BilingualFrame(
            generation = generation,
            sourceKey = sourceKey,
            original = original,
            translation = cachedTranslation,
        )
        _frame.value = frame
        generation
    }

    /**
     * Merges an async translation result into the CURRENT frame, dropping it if
     * the bus has moved on ([token] no longer current or the frame's source
     * key changed). Returns true if applied.
     */
    fun deliverTranslation(
        token: Long,
        sourceKey: String,
        translation: String?,
        failed: Boolean,
    ): Boolean = synchronized(lock) {
        val current = _frame.value ?: return false
        // Both checks are needed: a later resetSecondary or clear bumps the bus generation even
        // when the frame object stays the same or becomes null.
        if (current.generation != token ||
            this.generation != token ||
            current.sourceKey != sourceKey
        ) return false
        // A failed or blank result stores null translation, so the composer falls back to the
        // original rather than showing failure text.
        _frame.value = current.copy(
            translation = translation?.takeIf { !failed && it.isNotBlank() },
            translationFailed = failed,
        )
        true
    }

    /** Captures the current secondary generation token for this cue. */
    fun currentGeneration(): Long = synchronized(lock) { generation }

    /**
     * Starts a new secondary-lookup token for the CURRENT primary frame and
     * clears its previous translation.
     */
    fun resetSecondary(): Long = synchronized(lock) {
        // Bumping here retires deliveries scheduled for the old token while keeping the same
        // original cue on screen.
        generation += 1
        _frame.value = _frame.value?.copy(
            generation = generation,
            translation = null,
            translationFailed = false,
        )
        generation
    }

    /** Clears the overlay (and retires in-flight deliveries). */
    fun clear() = synchronized(lock) {
        // Incrementing on clear makes any pending delivery for the old frame fail the token check.
        generation += 1
        _frame.value = null
    }
}
