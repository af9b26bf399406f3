package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

object SubtitleLanguageMatcher {

    /**
     * Match a track against the wanted language, graded EXACT → AMBIGUOUS_SCRIPT → NONE.
     * A Chinese track without a script is AMBIGUOUS_SCRIPT when a specific script is wanted.
     *
     * @return the match grade, so callers can take the strongest option across a set.
     */
    fun match(track: SubtitleLanguage?, wanted: SubtitleLanguage?): LanguageMatch {
        // A missing language on either side never matches.
        val t = track ?: return LanguageMatch.NONE
        val w = wanted ?: return LanguageMatch.NONE
        if (t.base != w.base) return LanguageMatch.NONE
        if (!w.isChinese) return LanguageMatch.EXACT   // non-Chinese: base is the whole identity
        // A wanted Chinese with no script accepts any Chinese track as EXACT.
        val wantScript = w.script ?: return LanguageMatch.EXACT
        val trackScript = t.script
        return when {
            // A script-less Chinese track might be the wanted script. It ranks below EXACT so that
            // a track with a known script wins.
            trackScript == null -> LanguageMatch.AMBIGUOUS_SCRIPT
            trackScript == wantScript -> LanguageMatch.EXACT
            else -> LanguageMatch.NONE
        }
    }

    /**
     * Are the two languages the same? For Chinese, a `null` script matches any
     * script; only two different stated scripts count as different languages.
     */
    fun sameLanguage(a: SubtitleLanguage?, b: SubtitleLanguage?): Boolean {
        a ?: return false
        b ?: return false
        // Unlike match, this check is symmetric. It treats a null script on either side as
        // compatible and never grades the result.
        if (a.base != b.base) return false
        // Non-Chinese: the base IS the whole language — the tags are the same language.
        if (!a.isChinese) return true
        // Chinese: any non-conflicting script (a `null` script matches everything).
        return a.script == null || b.script == null || a.script == b.script
    }
}
