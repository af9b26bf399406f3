package com.zenvaria.tv.data.repository

/**
 * What may be done with a channel's stream outside live TV: whether home may preview it, and
 * how its streams count against its provider ([limit]; null when the channel is unmetered).
 */
data class ResolvedIptvChannelPolicy(
    val allowsHomePreview: Boolean,
    val limit: IptvStreamPolicy?,
)
