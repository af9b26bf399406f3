/*
 * Carries a Float progress plus an optional movie and an optional show.
 */
package com.zenvaria.tv.data.api

data class MdbScrobbleBody(
    val progress: Float,
    val movie: MdbScrobbleMovie? = null,
    val show: MdbScrobbleShow? = null
)
