package com.zenvaria.tv.ui.screens.tv.live

/** A guide section with its categories. */
data class LiveSection(
    val id: String,
    val label: String,
    val categories: List<LiveCategory>,
)
