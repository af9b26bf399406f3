package com.zenvaria.tv.data.repository

/** Subscription status of one IPTV account, as last fetched, keyed by its source [fingerprint]. */
data class IptvAccountInfo(
    val fingerprint: String,
    val badge: IptvAccountBadge,
    val fetchedAtMs: Long
)
