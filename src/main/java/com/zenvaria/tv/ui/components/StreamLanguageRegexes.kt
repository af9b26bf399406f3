/*
 * Holds shared patterns that match letter-only words and short language codes with an optional
 * region part.
 */
package com.zenvaria.tv.ui.components


internal object StreamLanguageRegexes {
    val WORD = Regex("\\p{L}+")

    val LANGUAGE_CODE = Regex("[a-zA-Z]{2,3}(?:[-_][a-zA-Z]{2,3})?")

    /**
     * With no options, matching is case-sensitive, so only lowercase keywords match. Three
     * surrogate-pair symbols also count as headers.
     */
    val SECTION = Regex(
        "\\b(?:audio|subs?|subtitles?|untertitel)(?:[ \\t]+languages?)?[ \\t]*[:=]|" +
            "(?:^|[\\r\\n])[ \\t]*(?:audio|subs?|subtitles?|untertitel)\\b[ \\t]*[:=]?|" +
            "\uD83C\uDFA7|\uD83D\uDD0A|\uD83D\uDCAC",
        emptySet()
    )
}
