/*
 * Models the planner's decision as four cases: merge two embedded tracks, AI-translate the primary
 * track, show the primary track alone, or nothing. Each case except the merge carries a notice
 * kind saying why.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * The decision produced by the Smart Bilingual planner.
 */
sealed class SmartPlan {
    /**
     * The primary language may be unknown, but the secondary language is always set.
     */
    data class MergeEmbedded(
        val primary: SubtitleCandidate,
        val secondary: SubtitleCandidate,
        val primaryLanguage: SubtitleLanguage?,
        val secondaryLanguage: SubtitleLanguage,
        val ambiguousScript: Boolean,
    ) : SmartPlan()

    data class AiTranslate(
        val primary: SubtitleCandidate,
        val primaryLanguage: SubtitleLanguage?,
        val target: SubtitleLanguage,
        val why: BilingualNotice.Kind,
    ) : SmartPlan()

    data class PrimaryOnly(
        val primary: SubtitleCandidate,
        val why: BilingualNotice.Kind,
    ) : SmartPlan()

    data class Unavailable(val why: BilingualNotice.Kind) : SmartPlan()
}
