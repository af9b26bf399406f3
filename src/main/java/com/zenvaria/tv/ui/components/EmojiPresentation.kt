package com.zenvaria.tv.ui.components

private const val TEXT_VARIATION = '\uFE0E'
private const val EMOJI_VARIATION = '\uFE0F'

/**
 * Symbols that get an explicit emoji variation selector so they render as colour emoji.
 * Anything NOT listed here is left untouched.
 */
private val EMOJI_STYLE_SYMBOLS: Set<Char> = setOf(
    '\u231A', // watch
    '\u231B', // hourglass done
    '\u23F0', // alarm clock
    '\u23F1', // stopwatch
    '\u23F3', // hourglass not done
    '\u2600', // sun
    '\u2601', // cloud
    '\u2611', // ballot box with check
    '\u2699', // gear
    '\u26A0', // warning sign
    '\u26A1', // high voltage
    '\u26D4', // no entry
    '\u2705', // green check mark button
    '\u2714', // heavy check mark
    '\u2716', // heavy multiplication x
    '\u2728', // sparkles
    '\u274C', // cross mark
    '\u2753', // question mark ornament
    '\u2757', // exclamation mark ornament
    '\u2764', // heavy black heart
    '\u2B50', // white medium star
)

/**
 * Appends U+FE0F after every emoji-style symbol that is not already followed by a text or emoji
 * variation selector, so the colour glyph is requested explicitly. Text without such symbols is
 * returned as is.
 */
fun withEmojiPresentation(text: String): String {
    // Quick scan so text with no listed symbol is returned without copying.
    val needs = text.any { it in EMOJI_STYLE_SYMBOLS }
    if (!needs) return text
    // Extra capacity for a few inserted selectors; the builder grows if more are needed.
    val out = StringBuilder(text.length + 4)
    for (index in text.indices) {
        val c = text[index]
        out.append(c)
        // A symbol already followed by either selector is left alone, so an explicit text-style
        // request is kept and running this twice adds nothing. A symbol at the end of the string
        // gets null here and receives the selector.
        if (c in EMOJI_STYLE_SYMBOLS && text.getOrNull(index.inc()) !in listOf(TEXT_VARIATION, EMOJI_VARIATION)) {
            out.append(EMOJI_VARIATION)
        }
    }
    return out.toString()
}
