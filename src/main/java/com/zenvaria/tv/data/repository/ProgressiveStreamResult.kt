package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle

/**
 * A snapshot of a stream lookup that reports as sources answer: the streams so far, how many of
 * [totalAddons] sources have answered, and the add-ons' messages for the user.
 */
data class ProgressiveStreamResult(
    val streams: List<StreamSource>,
    val addonResults: List<StreamResult>,
    val completedAddons: Int,
    val totalAddons: Int,
    val isComplete: Boolean,
    val subtitles: List<Subtitle> = emptyList(),
    val notices: List<String> = emptyList()
) {
    /** The last snapshot of the lookup: every source has answered. */
    val isFinal: Boolean get() = isComplete
}
