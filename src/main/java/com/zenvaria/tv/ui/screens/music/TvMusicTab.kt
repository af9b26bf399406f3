/*
 * Enumerates five music tabs: home, mine, albums, artists and search.
 */
package com.zenvaria.tv.ui.screens.music

internal enum class TvMusicTab { HOME, MINE, ALBUMS, ARTISTS, SEARCH }
