package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.Composable

/**
 * A category of the live channel list (a playlist group, a country or a genre), with its channel
 * count and the categories under it. A playlist group also carries its playlist id and group name,
 * the key its hidden, locked and moved state is stored under.
 */
data class LiveCategory(
    val id: String,
    val label: String,
    val count: Int,
    val children: List<LiveCategory> = emptyList(),
    val playlistId: String? = null,
    val playlistGroupName: String? = null,
    val flagEmoji: String? = null,
) {
    /** True when [id] is this category or one under it. */
    fun containsId(id: String?): Boolean =
        id != null && (this.id == id || children.any { it.containsId(id) })
}

/** The label a category is shown with: [label] when given, else the category's own. */
@Composable
fun liveCategoryDisplayLabel(category: LiveCategory, label: String? = null): String =
    label ?: category.label
