package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * How firmly a language code matches a language tag: not at all, only as an
 * ambiguous script family, or exactly.
 */
enum class LanguageMatch { NONE, AMBIGUOUS_SCRIPT, EXACT }
