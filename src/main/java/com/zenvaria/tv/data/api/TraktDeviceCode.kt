package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * Trakt device-code answer: [userCode] and [verificationUrl] are shown to the user, [deviceCode]
 * is polled for a token every [interval] seconds until [expiresIn] seconds have passed.
 */
data class TraktDeviceCode(
    @SerializedName("device_code") val deviceCode: String = "",
    @SerializedName("user_code") val userCode: String = "",
    @SerializedName("verification_url") val verificationUrl: String = "",
    @SerializedName("expires_in") val expiresIn: Int = 0,
    val interval: Int = 0
)
