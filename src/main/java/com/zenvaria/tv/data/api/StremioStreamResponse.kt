package com.zenvaria.tv.data.api

import com.zenvaria.tv.data.model.StreamSource

/**
 * A Stremio add-on stream answer; each stream object is read straight into a [StreamSource] by
 * its own keys (name, description or title, url, infoHash, behaviorHints ...).
 */
data class StremioStreamResponse(
    val streams: List<StreamSource>? = null
)
