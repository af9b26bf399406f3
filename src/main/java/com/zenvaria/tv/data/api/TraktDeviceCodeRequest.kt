package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** Body asking Trakt for a device code. */
data class TraktDeviceCodeRequest(
    @SerializedName("client_id") val clientId: String
)

/** Body polling Trakt for the token of an approved device [code]. */
data class TraktDeviceTokenRequest(
    val code: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String
)
