package com.zenvaria.tv.ui.screens.search

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A chip in the discover filter strip.
 */
data class DiscoverChip(
    val id: DiscoverFilterId,
    val key: String,
    val label: String,
    val value: String? = null,
    val icon: ImageVector? = null,
    val hasPanel: Boolean = true,
    val isSet: Boolean = false,
    val isEnabled: Boolean = true,
    val segments: List<String>? = null,
    val selectedSegment: Int = 0,
    val onSelectSegment: ((Int) -> Unit)? = null,
    val onActivate: () -> Unit,
)
