/*
 * Holds one playable source, its request headers and whether it is external.
 */
package com.zenvaria.tv.data.repository

data class SportsAddonStream(
    val name: String,
    val url: String,
    val headers: Map<String, String>,
    val external: Boolean,
    val description: String? = null
)
