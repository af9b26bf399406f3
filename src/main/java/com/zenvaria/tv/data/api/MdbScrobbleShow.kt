/*
 * Identifies a show by its ids plus one season-and-episode position.
 */
package com.zenvaria.tv.data.api

data class MdbScrobbleShow(val ids: MdbIds, val season: MdbScrobbleSeason)
