/*
 * Holds a nullable action and a nullable progress, both kept as strings.
 */
package com.zenvaria.tv.data.api

data class MdbScrobbleResponse(
    val action: String? = null,
    val progress: String? = null
)
