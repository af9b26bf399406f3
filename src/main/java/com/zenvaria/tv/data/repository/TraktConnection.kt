package com.zenvaria.tv.data.repository

/**
 * Trakt state of one profile: whether it holds an access token, and whether Trakt rejected the
 * account so the user has to connect again.
 */
data class TraktConnection(
    val profileId: String,
    val connected: Boolean,
    val reconnectRequired: Boolean
)
