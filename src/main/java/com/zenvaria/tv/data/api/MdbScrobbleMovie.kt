/*
 * Wraps a required MdbIds value under the field ids.
 */
package com.zenvaria.tv.data.api

data class MdbScrobbleMovie(
    val ids: MdbIds
)
