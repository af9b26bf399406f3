package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The outline thickness presets. [widthDp] is the outline width in dp;
 * NONE has zero width. Each preset is serialized under its lower-case name.
 */
@Serializable
enum class SubtitleOutline(val widthDp: Float) {
    /**
     * The serial names are the stored form of each preset, so renaming an entry keeps saved values
     * readable but changing a serial name does not.
     */
    @SerialName("none")
    NONE(0f),

    @SerialName("thin")
    THIN(1.6f),

    @SerialName("medium")
    MEDIUM(2.6f),

    @SerialName("thick")
    THICK(3.8f),
}
