package com.zenvaria.tv.ui.screens.tv.live.aisubs

/**
 * Turns one VAD-cut [SpeechSegment] into a [LiveEngineResult] for the target language.
 *
 * Context is a caller-supplied, chronological list of the lines just before the segment.
 */
interface LiveSubtitleEngine {
    /**
     * Rtl flags a right-to-left target language; context may be empty when no earlier lines exist.
     */
    suspend fun process(
        segment: SpeechSegment,
        context: List<String>,
        targetLanguageName: String,
        rtl: Boolean,
    ): LiveEngineResult
}
