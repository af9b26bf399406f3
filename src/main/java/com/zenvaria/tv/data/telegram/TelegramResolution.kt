package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource

/**
 * Streams found by a resolve attempt.
 *
 * @property complete `true` when the attempt finished completely; `false` marks a partial result.
 */
data class TelegramResolution(
    val streams: List<StreamSource>,
    val complete: Boolean,
)
