/*
 * Bundles access and refresh strings with their own expiry times and a connection value.
 */
package com.zenvaria.tv.data.repository.wetrakr

internal data class Grant(
    val access: String,
    val refresh: String,
    val expiresAt: Long,
    val refreshExpiresAt: Long,
    val connection: String,
)
