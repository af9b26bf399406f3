package com.zenvaria.tv.data.repository

/**
 * The kinds of home media server the app can connect to. Declaration order is the order in which
 * the library screen lists them.
 */
enum class HomeServerKind { PLEX, JELLYFIN, EMBY }
