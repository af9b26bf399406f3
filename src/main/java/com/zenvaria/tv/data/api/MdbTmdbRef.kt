/*
 * Wraps one integer id under a field named tmdb.
 */
package com.zenvaria.tv.data.api

data class MdbTmdbRef(val tmdb: Int)
