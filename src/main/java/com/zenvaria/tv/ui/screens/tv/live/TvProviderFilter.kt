/*
 * Provider filter entry holding an id, a display label and a count.
 */
package com.zenvaria.tv.ui.screens.tv.live

data class TvProviderFilter(
    val id: String,
    val label: String,
    val count: Int,
)
