/*
 * Groups live categories under one labelled section with an id and count.
 */
package com.zenvaria.tv.ui.screens.tv.live

data class PlaylistCategorySection(
    val id: String,
    val label: String,
    val count: Int,
    val categories: List<LiveCategory>
)
