package com.zenvaria.tv.data.model

/**
 * One stream integration as set for a profile: whether it is searched and its place in the order.
 */
data class StreamIntegrationConfig(
    val type: StreamIntegrationType,
    val enabled: Boolean = true,
    val position: Int = 0
)
