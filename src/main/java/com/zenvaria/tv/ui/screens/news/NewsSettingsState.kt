/*
 * Immutable news settings flags for a running feed probe and a custom feed error; both default to
 * false.
 */
package com.zenvaria.tv.ui.screens.news

data class NewsSettingsState(
    val isProbingFeed: Boolean = false,
    val customFeedError: Boolean = false,
)
