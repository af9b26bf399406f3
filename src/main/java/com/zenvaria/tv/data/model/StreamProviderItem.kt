package com.zenvaria.tv.data.model

/**
 * One entry of the unified stream source list: an integration of [type] with the provider keys
 * it stands for.
 */
data class StreamProviderItem(
    val id: String,
    val type: StreamIntegrationType,
    val isEnabled: Boolean = true,
    val rawProviderKeys: List<String> = emptyList()
)
