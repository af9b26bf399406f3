/*
 * Lists the two bilingual roles, the original text and its translation.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

enum class BilingualRole {
    ORIGINAL,

    TRANSLATION,
}
