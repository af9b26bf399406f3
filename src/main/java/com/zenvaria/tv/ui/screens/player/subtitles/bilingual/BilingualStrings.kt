package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * Looks up display text using the English string as the key.
 */
fun bt(en: String): String = BilingualStrings.get(en)
