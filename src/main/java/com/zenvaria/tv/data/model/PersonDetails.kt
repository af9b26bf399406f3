package com.zenvaria.tv.data.model

/**
 * A person shown in the person modal: biography facts and the titles they are known for.
 */
data class PersonDetails(
    val id: Int,
    val name: String,
    val biography: String = "",
    val birthday: String? = null,
    val placeOfBirth: String? = null,
    val profilePath: String? = null,
    val knownFor: List<MediaItem> = emptyList()
)
