package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * The state the overlay observes: the latest cue with its original text and the
 * (possibly still-arriving) translation. Frames are immutable snapshots -
 * the bus replaces the whole object instead of mutating fields it has handed
 * out.
 */
data class BilingualFrame(
    /** Monotonic token; stale async translation results are dropped against it. */
    val generation: Long,
    /** Source identity for the generation guard. */
    val sourceKey: String,
    /** Source-language cue text, exactly as received. */
    val original: String,
    /** Translation once available; null while pending, failed, or disabled. */
    val translation: String? = null,
    /** True when the translation attempt failed. */
    val translationFailed: Boolean = false,
)
