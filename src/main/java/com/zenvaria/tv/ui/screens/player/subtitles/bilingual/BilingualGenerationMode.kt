package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether bilingual secondary-cue generation may use AI translation, merging,
 * or both.
 */
@Serializable
enum class BilingualGenerationMode {
    /** Both AI translation and merging are allowed. */
    @SerialName("auto")
    AUTO,
    /** Merging only - no AI translation. */
    @SerialName("merge")
    MERGE,
    /** AI translation only - no merging. */
    @SerialName("ai")
    AI_TRANSLATE;

    /**
     * Every mode except MERGE permits AI translation, so AUTO allows both AI translation and
     * merging.
     */
    val allowsAi: Boolean get() = this != MERGE
    /**
     * Every mode except AI_TRANSLATE permits merging; each mode allows at least one of the two.
     */
    val allowsMerge: Boolean get() = this != AI_TRANSLATE
}
