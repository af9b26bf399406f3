/*
 * Wraps one required Int number inside its own object.
 */
package com.zenvaria.tv.data.api

data class MdbScrobbleEpisodeNumber(
    val number: Int
)
