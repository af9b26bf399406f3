/*
 * Holds one guide row's id, title and events; total defaults to the number of events.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.Immutable

@Immutable
data class SportsGuideRow(
    val id: String,
    val title: String,
    val events: List<SportsGuideEvent>,
    val total: Int = events.size,
)
