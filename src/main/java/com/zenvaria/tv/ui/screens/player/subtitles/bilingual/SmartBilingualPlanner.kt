/*
 * Decides how bilingual subtitles should be shown for one playback, using only the candidate list
 * and the preferences passed in. plan filters the candidates to text tracks and asks
 * resolvePrimary for the main track. It then either returns early on a same-language or forced-AI
 * decision, or looks for an embedded second track to merge, falling back to AI translation or
 * primary-only with a notice explaining the choice. rank orders every pool that is searched, so
 * ties resolve the same way each time.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * Pure, Android-independent bilingual decision function.
 */
object SmartBilingualPlanner {

    /**
     * Snapshot of everything plan reads; unreliableSecondaryIds marks tracks that must never be
     * used as a merged secondary, and the two override ids take precedence over automatic choice
     * when they name an eligible text track.
     */
    data class Input(
        val candidates: List<SubtitleCandidate>,
        val primaryPreference: String,
        val secondaryLanguage: SubtitleLanguage,
        val audioLanguageTag: String?,
        val selectedId: String?,
        val userPinnedSelection: Boolean,
        val aiConfigured: Boolean,
        val unreliableSecondaryIds: Set<String> = emptySet(),
        val mode: BilingualGenerationMode = BilingualGenerationMode.AUTO,
        val primaryOverrideId: String? = null,
        val secondaryOverrideId: String? = null,
    )

    // Orders candidates best-first using a chained multi-key comparator over their original positions.
    private fun rank(list: List<SubtitleCandidate>): List<SubtitleCandidate> {
        /**
         * Each step wraps the previous comparator, so the comparator passed to sortedWith on the
         * next lines applies its keys in the order they are built here.
         */
        val byDescending = SmartBilingualPlannerRankInlinedCompareByDescendingClosure<Pair<Int, SubtitleCandidate>>()
        val thenByDescending = SmartBilingualPlannerRankInlinedThenByDescendingClosure(byDescending)
        val thenBy = SmartBilingualPlannerRankInlinedThenByClosure(thenByDescending)
        val thenByDescending2 = SmartBilingualPlannerRankInlinedThenByDescendingClosure2(thenBy)
        /**
         * Candidates are paired with their index before sorting and unpaired afterwards;
         * sortedWith is stable, so candidates the comparator considers equal keep their input
         * order.
         */
        return list.mapIndexed { index, candidate -> index to candidate }
            .sortedWith(SmartBilingualPlannerRankInlinedThenByClosure2(thenByDescending2))
            .map { it.second }
    }

    internal fun resolvePrimary(input: Input, text: List<SubtitleCandidate>): SubtitleCandidate? {
        // An explicit override beats the current selection, and both bypass the forced-track and
        // secondary-language filters applied below.
        text.find { it.id == input.primaryOverrideId }?.let { return it }
        text.find { it.id == input.selectedId }?.let { return it }

        val secondaryFamily: (SubtitleCandidate) -> Boolean = { c: SubtitleCandidate ->
            SubtitleLanguageMatcher.match(c.language, input.secondaryLanguage) != LanguageMatch.NONE
        }
        // Tracks in the secondary language are kept out of the audio, English and catch-all
        // fallbacks, so the primary does not end up duplicating the secondary.
        val nonSecondary = text.filterNot(secondaryFamily)

        val preferredTag = SubtitleLanguage.parse(input.primaryPreference)
        val audioTag = SubtitleLanguage.parse(input.audioLanguageTag)

        fun pickByFamily(
            pool: List<SubtitleCandidate>,
            tag: SubtitleLanguage?,
        ): SubtitleCandidate? {
            // A missing or unparseable tag yields no pick, so the caller moves on to the next
            // rule.
            if (tag == null) return null
            rank(
                pool.filter { !it.isForced && SubtitleLanguageMatcher.match(it.language, tag) == LanguageMatch.EXACT },
            ).firstOrNull()?.let { return it }
            return rank(
                pool.filter {
                    !it.isForced &&
                        SubtitleLanguageMatcher.match(it.language, tag) == LanguageMatch.AMBIGUOUS_SCRIPT
                },
            ).firstOrNull()
        }

        val embedded = text.filter { it.isEmbedded }
        val external = text.filterNot { it.isEmbedded }

        // Embedded-first source tiers: preferred language first, then audio language, then English.
        for (tier in listOf(embedded, external)) {
            val pool = tier
            if (pool.isEmpty()) continue

            // The preference check uses the full pool, so a track in the secondary language can
            // still become primary when it is also the preferred language.
            pickByFamily(pool, preferredTag)?.let { return it }

            val nonSecondaryInTier = pool.filter { it in nonSecondary }
            // With nothing outside the secondary language in this tier, the audio, English and
            // catch-all steps have nothing to search, so the loop skips straight to the next tier.
            if (nonSecondaryInTier.isEmpty()) continue

            if (audioTag != null) {
                rank(
                    nonSecondaryInTier.filter {
                        // Any non-NONE match is accepted here, while the preference check above
                        // distinguishes EXACT from AMBIGUOUS_SCRIPT.
                        !it.isForced && SubtitleLanguageMatcher.match(it.language, audioTag) != LanguageMatch.NONE
                    },
                ).firstOrNull()?.let { return it }
            }

            nonSecondaryInTier.filter { !it.isForced && it.language?.base == "en" }
                .let { rank(it).firstOrNull() }
                ?.let { return it }

            rank(nonSecondaryInTier.filterNot { it.isForced })
                .firstOrNull()
                ?.let { return it }
        }

        // The last resort does not exclude forced tracks. It is null only when every text
        // candidate matches the secondary language and none matched the preference, which plan
        // reports as no text subtitle.
        return rank(nonSecondary).firstOrNull()
    }

    fun plan(input: Input): SmartPlan {
        // Only text tracks can become primary or secondary; bitmap tracks are consulted later just
        // to choose a notice.
        val text = input.candidates.filter { it.isText }
        val secondary = input.secondaryLanguage

        val primary = resolvePrimary(input, text)
            ?: return SmartPlan.Unavailable(BilingualNotice.Kind.NO_TEXT_SUBTITLE)

        // Language-pair rule: if primary already shows the secondary language, no point merging.
        if (
            SubtitleLanguageMatcher.sameLanguage(primary.language, secondary) &&
            SubtitleLanguageMatcher.match(primary.language, secondary) != LanguageMatch.NONE
        ) {
            return SmartPlan.PrimaryOnly(primary, BilingualNotice.Kind.SAME_LANGUAGE)
        }

        // Forced AI mode skips the merge search entirely; without AI configured, it falls back to
        // primary-only rather than trying a merge.
        if (input.mode == BilingualGenerationMode.AI_TRANSLATE) {
            if (
                SubtitleLanguageMatcher.sameLanguage(primary.language, secondary) &&
                SubtitleLanguageMatcher.match(primary.language, secondary) != LanguageMatch.NONE
            ) {
                return SmartPlan.PrimaryOnly(primary, BilingualNotice.Kind.SAME_LANGUAGE)
            }
            return if (input.aiConfigured) {
                SmartPlan.AiTranslate(
                    primary = primary,
                    primaryLanguage = primary.language,
                    target = secondary,
                    why = BilingualNotice.Kind.AI_FORCED,
                )
            } else {
                SmartPlan.PrimaryOnly(primary, BilingualNotice.Kind.AI_NOT_CONFIGURED)
            }
        }

        // Explicit secondary override.
        text.find { it.id == input.secondaryOverrideId && it.id != primary.id && it.tapTrackId != null }
            ?.let { ov ->
                if (ov.id !in input.unreliableSecondaryIds) {
                    return SmartPlan.MergeEmbedded(
                        primary = primary,
                        secondary = ov,
                        primaryLanguage = primary.language,
                        secondaryLanguage = ov.language ?: secondary,
                        ambiguousScript = false,
                    )
                }
            }

        // Forced tracks and the primary itself are never offered as the secondary.
        val otherEmbedded = text.filter { it.isEmbedded && it.id != primary.id && !it.isForced }

        // 1. EXACT secondary, embedded + playable preferred.
        val exactSecondaries = otherEmbedded.filter {
            SubtitleLanguageMatcher.match(it.language, secondary) == LanguageMatch.EXACT
        }

        // A track is mergeable only if it has a tapTrackId and is not flagged unreliable.
        fun playable(pool: List<SubtitleCandidate>): List<SubtitleCandidate> =
            pool.filter { it.tapTrackId != null && it.id !in input.unreliableSecondaryIds }

        val embeddedExact = rank(playable(exactSecondaries)).firstOrNull()
        if (embeddedExact != null) {
            return SmartPlan.MergeEmbedded(
                primary = primary,
                secondary = embeddedExact,
                primaryLanguage = primary.language,
                secondaryLanguage = secondary,
                ambiguousScript = false,
            )
        }

        // 2. AMBIGUOUS_SCRIPT secondary, embedded + playable.
        val ambiguousSecondaries = otherEmbedded.filter {
            SubtitleLanguageMatcher.match(it.language, secondary) == LanguageMatch.AMBIGUOUS_SCRIPT
        }
        val embeddedAmbiguous = rank(playable(ambiguousSecondaries)).firstOrNull()
        if (embeddedAmbiguous != null) {
            return SmartPlan.MergeEmbedded(
                primary = primary,
                secondary = embeddedAmbiguous,
                primaryLanguage = primary.language,
                secondaryLanguage = secondary,
                ambiguousScript = SubtitleLanguageMatcher.match(
                    embeddedAmbiguous.language,
                    secondary,
                ) == LanguageMatch.AMBIGUOUS_SCRIPT,
            )
        }

        // 3. No mergeable secondary: pick the notice explaining why.
        val hasUnreliableSecondaryTrack =
            (exactSecondaries + ambiguousSecondaries).any { it.id in input.unreliableSecondaryIds }

        // Scans all candidates, not just text, since bitmap tracks were filtered out of the text
        // list.
        val anyBitmapSecondary = input.candidates.any {
            it.isBitmap && it.isEmbedded &&
                SubtitleLanguageMatcher.match(it.language, secondary) != LanguageMatch.NONE
        }

        // Merge-only mode never falls back to AI; the notice tells apart a flagged secondary from
        // a missing one.
        if (input.mode == BilingualGenerationMode.MERGE) {
            return SmartPlan.PrimaryOnly(
                primary,
                if (hasUnreliableSecondaryTrack ||
                    (input.secondaryOverrideId != null && input.secondaryOverrideId in input.unreliableSecondaryIds)
                ) {
                    BilingualNotice.Kind.MERGE_UNRELIABLE
                } else {
                    BilingualNotice.Kind.MERGE_NO_SECONDARY
                },
            )
        }

        return if (input.aiConfigured) {
            val noticeKind = when {
                hasUnreliableSecondaryTrack -> BilingualNotice.Kind.AI_SECONDARY_UNRELIABLE
                // The image-only notice applies only when no embedded text track matches the
                // secondary at all; text matches that merely lack a tapTrackId lead to the
                // no-track notice instead.
                anyBitmapSecondary && exactSecondaries.isEmpty() && ambiguousSecondaries.isEmpty() ->
                    BilingualNotice.Kind.AI_SECONDARY_IMAGE_ONLY
                else -> BilingualNotice.Kind.AI_NO_SECONDARY_TRACK
            }
            SmartPlan.AiTranslate(
                primary = primary,
                primaryLanguage = primary.language,
                target = secondary,
                why = noticeKind,
            )
        } else {
            // Without AI configured, an unreliable secondary still gets its own notice so the
            // primary-only result can be explained.
            val kind = when {
                hasUnreliableSecondaryTrack -> BilingualNotice.Kind.PRIMARY_ONLY_UNRELIABLE_NO_AI
                else -> BilingualNotice.Kind.PRIMARY_ONLY_NO_AI
            }
            SmartPlan.PrimaryOnly(primary, kind)
        }
    }
}
