package com.zenvaria.tv.network

/**
 * An account's connection usage as its provider panel reports it: [active] streams of [max]
 * allowed. Null fields are values the panel did not give.
 */
data class IptvAccountUsage(
    val active: Int?,
    val max: Int?,
)
