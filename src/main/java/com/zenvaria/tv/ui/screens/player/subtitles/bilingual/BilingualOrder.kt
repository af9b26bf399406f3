package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Which of the two bilingual lines is stacked on top.
 */
@Serializable
enum class BilingualOrder {
    /** Original line above, translation below. */
    @SerialName("original_first")
    ORIGINAL_FIRST,

    /** Translation above, original below. */
    @SerialName("translation_first")
    TRANSLATION_FIRST,
}
