package com.zenvaria.tv.data.api

/**
 * A Stremio meta object as add-ons send it in catalogs and meta answers. Every field is optional;
 * [videos] lists the episodes (or events) of a series meta.
 */
data class StremioMetaPreview(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val poster: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val released: String? = null,
    val genres: List<String>? = null,
    val videos: List<StremioVideo>? = null
)

/** An episode or event of a [StremioMetaPreview]. */
data class StremioVideo(
    val id: String? = null,
    val title: String? = null,
    val name: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val released: String? = null,
    val thumbnail: String? = null
)
