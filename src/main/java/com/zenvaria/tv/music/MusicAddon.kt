package com.zenvaria.tv.music

/** A music addon: its base URL, identity, catalogs and protocol. */
data class MusicAddon(
    val baseUrl: String,
    val id: String,
    val name: String,
    val catalogs: List<MusicAddonCatalog> = emptyList(),
    val protocol: String? = null,
)
