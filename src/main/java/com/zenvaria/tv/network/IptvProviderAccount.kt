/*
 * Identifies a provider account, so sessions and limits are counted per kind and id.
 */
package com.zenvaria.tv.network

/**
 * One provider account whose concurrent streams count against a connection limit: a playlist,
 * an Xtream login or a Stalker portal, told apart by [id] within its [kind].
 */
data class IptvProviderAccount(
    val kind: Kind,
    val id: String,
) {
    enum class Kind { M3U, XTREAM, STALKER }
}
