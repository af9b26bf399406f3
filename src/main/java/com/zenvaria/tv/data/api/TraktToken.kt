package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * Trakt OAuth token. [createdAt] is in epoch seconds and [expiresIn] in seconds, so the token
 * expires at their sum.
 */
data class TraktToken(
    @SerializedName("access_token") val accessToken: String = "",
    @SerializedName("refresh_token") val refreshToken: String = "",
    @SerializedName("expires_in") val expiresIn: Long = 0L,
    @SerializedName("created_at") val createdAt: Long = 0L
)
