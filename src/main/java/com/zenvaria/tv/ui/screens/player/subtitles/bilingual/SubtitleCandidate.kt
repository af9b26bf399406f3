package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * One candidate subtitle track, either embedded in the stream or side-loaded.
 * `tapTrackId` is only set for embedded tracks.
 */
data class SubtitleCandidate(
    val id: String,
    val languageTag: String?,        // BCP-47-ish, when known
    val label: String?,              // display label, may contain language/flags
    val isEmbedded: Boolean,
    val isBitmap: Boolean,
    val isForced: Boolean,
    val tapTrackId: Int? = null,
    val isDefault: Boolean = false,
) {
    /**
     * Recomputed on each read from the tag and label, never cached.
     */
    val language: SubtitleLanguage? get() = SubtitleLanguage.ofTrack(languageTag, label)
    /**
     * Matches sdh, cc or hi only as whole words, case-insensitive, so "Chinese" or "ACC" never
     * match; a null label counts as not SDH.
     */
    val looksSdh: Boolean get() = label?.contains(Regex("(^|\\W)(sdh|cc|hi)(\\W|$)", RegexOption.IGNORE_CASE)) == true
    val isText: Boolean get() = !isBitmap
}
