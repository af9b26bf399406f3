package com.zenvaria.tv.data.model

/**
 * One credited person of a title: TMDB person id, name, the role played and a profile image URL
 * (null when TMDB has none).
 */
data class CastMember(
    val id: Int,
    val name: String,
    val character: String = "",
    val profilePath: String? = null
)
