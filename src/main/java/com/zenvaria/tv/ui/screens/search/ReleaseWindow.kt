package com.zenvaria.tv.ui.screens.search

/**
 * A release-date range; either bound may be null.
 */
data class ReleaseWindow(
    val from: String?,
    val to: String?,
)
