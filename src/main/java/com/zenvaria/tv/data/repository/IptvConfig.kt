package com.zenvaria.tv.data.repository

/**
 * The IPTV sources of a profile: a bare playlist address (the first form the settings offered),
 * the saved playlists and the Stalker portals.
 */
data class IptvConfig(
    val m3uUrl: String = "",
    val epgUrl: String = "",
    val playlists: List<IptvPlaylistEntry> = emptyList(),
    val stalkerPortals: List<StalkerPortalEntry> = emptyList()
)

/**
 * One saved playlist: an M3U address (an Xtream `get.php` address counts as one) with its XMLTV
 * guide, and what of it the app shows.
 */
data class IptvPlaylistEntry(
    val id: String,
    val name: String = "",
    val m3uUrl: String,
    val xmltvUrl: String = "",
    val enabled: Boolean = true,
    val liveTv: Boolean = true,
    val movies: Boolean = true,
    val series: Boolean = true,
    val guide: Boolean = true,
    val catchup: Boolean = true,
    /** Backup server addresses of the same provider, tried in order when a stream fails. */
    val backupUrls: List<String> = emptyList()
)

/** A Stalker (MAG) portal, reached with the set-top box [macAddress]. */
data class StalkerPortalEntry(
    val id: String,
    val name: String = "",
    val portalUrl: String,
    val macAddress: String,
    val enabled: Boolean = true
)

/** Progress of a snapshot load: a line to show and, when known, a percentage. */
data class IptvLoadProgress(
    val message: String,
    val percent: Int? = null
)

/** Where live TV was left: the channel, its group, the focused zone and the recent channels. */
data class IptvTvSessionState(
    val lastChannelId: String = "",
    val lastGroupName: String = "",
    val lastFocusedZone: String = "GUIDE",
    val recentChannelIds: List<String> = emptyList()
)
