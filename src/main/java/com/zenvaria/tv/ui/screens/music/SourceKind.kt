package com.zenvaria.tv.ui.screens.music

/**
 * Where a reachable library lives — a music addon, a Subsonic server, or a Jellyfin server.
 */
internal enum class SourceKind { ADDON, SUBSONIC, JELLYFIN }
