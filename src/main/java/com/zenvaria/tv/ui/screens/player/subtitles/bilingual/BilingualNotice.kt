/*
 * Pairs a Kind with an optional language or track name and turns it into display text. message()
 * picks one phrase per kind and fills its %s with the name, or with a generic phrase when the name
 * is null or blank. Every phrase and fallback passes through bt before formatting.
 * SubtitleTranslationManager holds the current notice in its bilingualNotice flow.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * A short message shown when Smart Bilingual picks (or cannot pick) a way to show two
 * languages; [detail] names the language or track the message is about.
 */
data class BilingualNotice(
    val kind: Kind,
    val detail: String? = null,
) {
    /**
     * MERGING_ kinds report two embedded tracks shown together, and the AI_ kinds other than
     * AI_NOT_CONFIGURED report AI translation supplying the second line. The rest report one
     * language only, a missing setup, the same language twice or no text subtitles.
     */
    enum class Kind {
        MERGING_EMBEDDED,
        MERGING_AMBIGUOUS_SCRIPT,
        AI_FORCED,
        AI_NO_SECONDARY_TRACK,
        AI_SECONDARY_IMAGE_ONLY,
        AI_SECONDARY_UNRELIABLE,
        AI_NOT_CONFIGURED,
        MERGE_NO_SECONDARY,
        MERGE_UNRELIABLE,
        SAME_LANGUAGE,
        PRIMARY_ONLY_NO_AI,
        PRIMARY_ONLY_UNRELIABLE_NO_AI,
        NO_TEXT_SUBTITLE,
    }

    /** The message text; a blank [detail] leaves the name out. */
    fun message(): String {
        // A blank detail is treated like null, so it gets the fallback words instead of an empty
        // gap.
        val name = detail?.takeIf { it.isNotBlank() }
        // The when is exhaustive over Kind, so adding a kind without a branch here doesn't
        // compile.
        return when (kind) {
            // With detail "Spanish" this gives "Showing Spanish from the video's own tracks";
            // without a name it uses a sentence with no placeholder.
            Kind.MERGING_EMBEDDED ->
                if (name != null) String.format(bt("Showing %s from the video's own tracks"), name)
                else bt("Showing two subtitle tracks from the video")
            Kind.MERGING_AMBIGUOUS_SCRIPT ->
                String.format(bt("Merging %s (script not stated by the track)"), name ?: bt("the second track"))
            Kind.AI_FORCED ->
                String.format(bt("AI translating into %s"), name ?: bt("your language"))
            Kind.AI_NO_SECONDARY_TRACK ->
                String.format(bt("No %s track in this video, AI translating"), name ?: bt("second-language"))
            Kind.AI_SECONDARY_IMAGE_ONLY ->
                String.format(bt("The %s track is image-only, AI translating"), name ?: bt("second-language"))
            Kind.AI_SECONDARY_UNRELIABLE ->
                String.format(bt("The %s track is out of sync, AI translating"), name ?: bt("second-language"))
            // This kind and NO_TEXT_SUBTITLE ignore detail.
            Kind.AI_NOT_CONFIGURED -> bt("AI translation is not set up")
            Kind.MERGE_NO_SECONDARY ->
                String.format(bt("No %s track to merge"), name ?: bt("second-language"))
            Kind.MERGE_UNRELIABLE ->
                String.format(bt("The %s track is out of sync"), name ?: bt("second-language"))
            Kind.SAME_LANGUAGE ->
                String.format(bt("Subtitles are already in %s"), name ?: bt("your language"))
            Kind.PRIMARY_ONLY_NO_AI ->
                String.format(bt("No %s track and AI translation is off"), name ?: bt("second-language"))
            Kind.PRIMARY_ONLY_UNRELIABLE_NO_AI ->
                String.format(bt("The %s track is out of sync and AI translation is off"), name ?: bt("second-language"))
            Kind.NO_TEXT_SUBTITLE -> bt("No text subtitles for this video")
        }
    }
}
