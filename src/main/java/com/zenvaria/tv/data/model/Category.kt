package com.zenvaria.tv.data.model

/**
 * A row of titles on the home, search and collection screens.
 */
data class Category(
    val id: String,
    val title: String,
    val items: List<MediaItem>
)
