/*
 * Keeps one player's translation switches and a bounded cache in front of
 * SubtitleTranslationService. Callers read translationNeeded to decide whether a new cue wants AI
 * text, then call translateDetailed, which answers from the cache or sends the single line to the
 * service and stores a good reply. The overlay observes bilingualBus and bilingualNotice, while
 * setting secondarySource moves the second line's source to an embedded track. The plain fields
 * are @Volatile so a write on one thread is seen by readers on another, and the cache is only
 * touched under its own lock.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualCueBus
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualDisplayMode
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualNotice
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.DualTrackSecondarySource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Per-player state of subtitle translation: whether it is on, which display mode the bilingual
 * overlay uses, the cache of translated cue texts and where the second line comes from (an AI
 * translation or another embedded track, [secondarySource]).
 */
class SubtitleTranslationManager(
    private val translationService: SubtitleTranslationService,
    /** Language name handed to the translator, e.g. "English". */
    @Volatile var preferredTranslationLanguage: String,
    private val appScope: CoroutineScope,
) {
    /** Where the second line of a bilingual frame comes from. */
    enum class BilingualSource { AI_TRANSLATION, EMBEDDED_TRACK }

    /** The latest composed frame, observed by the overlay. */
    val bilingualBus = BilingualCueBus()

    /** The latest Smart Bilingual notice, or null when none is shown. */
    val bilingualNotice = MutableStateFlow<BilingualNotice?>(null)

    /** Partner lines from another embedded track; null while AI translation supplies them. */
    @Volatile var secondarySource: DualTrackSecondarySource? = null

    /** Called with each secondary-track lookup, so the controller can count unreliable ones. */
    @Volatile var onSecondaryLookup: ((DualTrackSecondarySource.Lookup) -> Unit)? = null

    /**
     * Starts off, so translationNeeded stays false until setEnabled(true).
     */
    @Volatile private var enabled = false
    @Volatile private var displayMode = BilingualDisplayMode.BILINGUAL

    /**
     * Access-order LinkedHashMap (third argument true): every get moves its entry to the end, so
     * the eldest entry is the least recently used one. Because even reads change the order,
     * getCached locks too.
     */
    private val cache = object : LinkedHashMap<String, String>(64, 0.75f, true) {
        // Checked after each insertion: the 2,001st distinct text evicts the least recently used
        // one, keeping the size at MAX_CACHED.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean =
            size > MAX_CACHED
    }

    /**
     * Derived on each read, so assigning null to secondarySource switches back to AI translation
     * with no other call.
     */
    val bilingualSource: BilingualSource
        get() = if (secondarySource != null) BilingualSource.EMBEDDED_TRACK else BilingualSource.AI_TRANSLATION

    /** True when a new cue needs an AI translation: on, a mode that shows one, and a provider. */
    val translationNeeded: Boolean
        get() = enabled && displayMode.needsTranslation && translationService.isConfigured

    val isEnabled: Boolean
        get() = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Switching off drops what is on screen and retires translations still in flight.
        if (!enabled) bilingualBus.clear()
    }

    /**
     * Here the mode only feeds translationNeeded; a mode whose needsTranslation is false stops new
     * AI requests but leaves the cache as it is.
     */
    fun setDisplayMode(mode: BilingualDisplayMode) {
        displayMode = mode
    }

    /** The cached translation of [text], or null. */
    fun getCached(text: String): String? = synchronized(cache) { cache[text] }

    /**
     * Translates one cue: the translation and true on success (cached for the next time), or the
     * original text and false when the provider failed.
     */
    suspend fun translateDetailed(text: String): Pair<String, Boolean> {
        // A cache hit returns at once and counts as success, with no network call.
        getCached(text)?.let { return it to true }
        val result = translationService.translate(listOf(text), preferredTranslationLanguage)
        // A blank first line counts as a failure even when the service reported success.
        val translated = result.lines.firstOrNull()?.takeIf { result.success && it.isNotBlank() }
            ?: return text to false
        // Only successes are stored, so a text that failed goes to the provider again next time.
        synchronized(cache) { cache[text] = translated }
        return translated to true
    }

    private companion object {
        const val MAX_CACHED = 2_000
    }
}
