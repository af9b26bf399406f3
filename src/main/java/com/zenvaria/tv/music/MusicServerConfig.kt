/*
 * Connection settings for one music server; salt, userId and deviceId default to empty.
 */
package com.zenvaria.tv.music

data class MusicServerConfig(
    val type: MusicServerType,
    val baseUrl: String,
    val username: String,
    val token: String,
    val salt: String = "",
    val userId: String = "",
    val deviceId: String = "",
)
