package com.zenvaria.tv.data.repository.sync

/**
 * MDBList state of one profile: whether an API key or OAuth token is stored, and whether the
 * service rejected it so the user has to connect again.
 */
data class MdbListConnection(
    val profileId: String,
    val connected: Boolean,
    val reconnectRequired: Boolean
)
