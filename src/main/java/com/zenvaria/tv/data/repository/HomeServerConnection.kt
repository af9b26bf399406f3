/*
 * Holds saved home-server connections, their libraries, and candidates for catalog rows. isUsable
 * decides whether a connection can be queried: a Plex entry with an address and a token is usable
 * without a user id, while any other kind also needs one.
 */
package com.zenvaria.tv.data.repository

/**
 * A signed-in Plex, Jellyfin or Emby server as saved in the settings. The address is what the
 * user typed, normalised by [normalizeHomeServerUrl].
 */
data class HomeServerConnection(
    val id: String,
    val baseUrl: String,
    val accountName: String = "",
    val serverName: String = "",
    val kind: HomeServerKind,
    val serverId: String = "",
    val userId: String = "",
    val userName: String = "",
    val accessToken: String = "",
    val updatedAt: Long = 0L,
    val collections: List<HomeServerCollection> = emptyList()
) {
    /**
     * serverKind and connectionId are read-only aliases of kind and id.
     */
    val serverKind: HomeServerKind
        get() = kind

    val connectionId: String
        get() = id

    /** A connection can be queried once it has an address and a token (and a user, except Plex). */
    val isUsable: Boolean
        get() = baseUrl.isNotBlank() && accessToken.isNotBlank() &&
            (kind == HomeServerKind.PLEX || userId.isNotBlank())
}

/** A library (or collection) on a home server. */
data class HomeServerCollection(
    val id: String,
    val name: String,
    val collectionType: String = ""
)

/** A home server library offered as a catalog row. */
data class HomeServerCatalogCandidate(
    val sourceRef: String,
    val name: String,
    val collectionType: String,
    val serverName: String,
    val kind: HomeServerKind
)
