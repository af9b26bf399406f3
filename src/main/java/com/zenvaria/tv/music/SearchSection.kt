package com.zenvaria.tv.music

/** One section of grouped search results. */
enum class SearchSection { TRACKS, ARTISTS, ALBUMS, PLAYLISTS }
