package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * Pure render decisions: which subtitle blocks to show for a frame and settings.
 */
object BilingualComposer {

    /**
     * Collapses every whitespace run to one space, so "a\n b" and "a b" count as the same text.
     */
    private fun sameText(a: String, b: String): Boolean =
        a.replace(Regex("\\s+"), " ") == b.replace(Regex("\\s+"), " ")

    fun compose(
        frame: BilingualFrame?,
        settings: BilingualSubtitleSettings,
    ): List<BilingualBlock> {
        val original = frame?.original?.trim().orEmpty()
        val translation = frame?.translation?.trim()?.takeIf { it.isNotEmpty() }
        return when (settings.mode) {
            BilingualDisplayMode.OFF -> emptyList()
            BilingualDisplayMode.ORIGINAL_ONLY ->
                if (original.isNotEmpty()) listOf(BilingualBlock(BilingualRole.ORIGINAL, original))
                else emptyList()
            BilingualDisplayMode.TRANSLATION_ONLY -> when {
                translation != null ->
                    listOf(BilingualBlock(BilingualRole.TRANSLATION, translation))
                // No translation available: show the original rather than nothing,
                // but never the raw failure (the frame carries none).
                original.isNotEmpty() ->
                    listOf(BilingualBlock(BilingualRole.ORIGINAL, original))
                else -> emptyList()
            }
            BilingualDisplayMode.BILINGUAL -> {
                // Degrade to a single line when one side is hidden or absent,
                // or when the "translation" adds nothing (English -> English).
                val hasTranslation = translation != null && settings.translation.visible
                // The original still shows when its setting is hidden but no visible translation
                // exists, so the frame never goes blank while text is available.
                val showOriginal = original.isNotEmpty() &&
                    (settings.original.visible || !hasTranslation)
                // An identical translation is dropped only when the original is already shown, so
                // the text never appears twice.
                val showTranslation = hasTranslation &&
                    !(showOriginal && sameText(original, translation!!))
                val blocks = buildList {
                    if (showOriginal) add(BilingualBlock(BilingualRole.ORIGINAL, original))
                    if (showTranslation) {
                        add(BilingualBlock(BilingualRole.TRANSLATION, translation!!))
                    }
                }
                // Reversing after building keeps the single-block cases unchanged; only a
                // two-block list changes order.
                if (settings.order == BilingualOrder.TRANSLATION_FIRST) blocks.reversed()
                else blocks
            }
        }
    }
}
