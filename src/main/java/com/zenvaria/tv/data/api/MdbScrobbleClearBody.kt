/*
 * Carries an optional id, movie and show, and none of them is required.
 */
package com.zenvaria.tv.data.api

data class MdbScrobbleClearBody(
    val id: Long? = null,
    val movie: MdbScrobbleMovie? = null,
    val show: MdbScrobbleShow? = null
)
