package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource

/**
 * The streams found for a title; [debridBlockedKeys] names the debrid services that refused.
 */
data class StreamResult(
    val streams: List<StreamSource>,
    val debridBlockedKeys: List<String>
)
