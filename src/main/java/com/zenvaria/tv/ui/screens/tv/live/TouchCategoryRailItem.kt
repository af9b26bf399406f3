/*
 * Category rail entry: id, label, item count and an optional playlist section id.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class TouchCategoryRailItem(
    val id: String,
    val label: String,
    val count: Int,
    val playlistSectionId: String? = null,
)
