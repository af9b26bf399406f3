package com.zenvaria.tv.domain.model

/**
 * One extension listed in a CloudStream plugin list. [status] 1 marks a working extension;
 * [tvTypes] are CloudStream type names ("Movie", "TvSeries" ...).
 */
data class ExternalPluginEntry(
    val internalName: String,
    val name: String,
    val url: String,
    val version: Int = 0,
    val status: Int = 1,
    val description: String? = null,
    val tvTypes: List<String>? = null,
    val iconUrl: String? = null
)
