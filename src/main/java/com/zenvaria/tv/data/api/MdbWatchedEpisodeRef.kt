/*
 * Refers to one episode by its number alone.
 */
package com.zenvaria.tv.data.api

data class MdbWatchedEpisodeRef(val number: Int)
