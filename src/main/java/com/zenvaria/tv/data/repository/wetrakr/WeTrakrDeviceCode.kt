/*
 * Holds a user code, verification URL, expiry time and interval as read-only values.
 */
package com.zenvaria.tv.data.repository.wetrakr

data class WeTrakrDeviceCode(
    val userCode: String,
    val verificationUrl: String,
    val expiresAt: Long,
    val interval: Long,
)
