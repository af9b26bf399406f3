/*
 * Holds a nullable action string and a nullable deleted flag.
 */
package com.zenvaria.tv.data.api

data class MdbScrobbleClearResponse(
    val action: String? = null,
    val deleted: Boolean? = null
)
