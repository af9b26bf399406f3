/*
 * Pairs a season number with a single episode number for scrobbling.
 */
package com.zenvaria.tv.data.api

data class MdbScrobbleSeason(val number: Int, val episode: MdbScrobbleEpisodeNumber)
