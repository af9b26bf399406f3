package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * MDBList device-code answer: [userCode] and [verificationUri] are shown to the user, [deviceCode]
 * is polled for a token every [interval] seconds until [expiresIn] seconds have passed.
 */
data class MdbDeviceCode(
    @SerializedName("device_code") val deviceCode: String = "",
    @SerializedName("user_code") val userCode: String = "",
    @SerializedName("verification_uri") val verificationUri: String = "",
    @SerializedName("expires_in") val expiresIn: Int = 0,
    val interval: Int = 0
)
