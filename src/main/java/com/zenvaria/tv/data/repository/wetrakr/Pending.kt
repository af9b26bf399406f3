/*
 * Pairs a device string with its code; nextPoll and interval are var, so they change in place.
 */
package com.zenvaria.tv.data.repository.wetrakr

internal data class Pending(
    val device: String,
    val code: WeTrakrDeviceCode,
    var nextPoll: Long,
    var interval: Long,
)
