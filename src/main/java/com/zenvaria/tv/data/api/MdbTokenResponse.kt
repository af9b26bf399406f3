package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** OAuth token response; `expiresIn` defaults to 30 days in seconds. */
data class MdbTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String = "Bearer",
    @SerializedName("expires_in") val expiresIn: Long = 2_592_000,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    val scope: String? = null,
)
