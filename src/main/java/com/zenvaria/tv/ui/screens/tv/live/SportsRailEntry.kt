/*
 * Immutable data for one sports rail row: text, an optional count, sport and icon, display flags,
 * and an optional focus requester, compared by value across every field.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector

internal data class SportsRailEntry(
    val key: String,
    val label: String,
    val detail: String? = null,
    val liveDetail: String? = null,
    val count: Int? = null,
    val sport: GuideSport? = null,
    val icon: ImageVector? = null,
    val liveDot: Boolean = false,
    val selected: Boolean = false,
    val chevron: Boolean = false,
    val focus: FocusRequester? = null
)
