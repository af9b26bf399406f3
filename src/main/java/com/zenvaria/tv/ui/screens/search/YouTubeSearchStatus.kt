package com.zenvaria.tv.ui.screens.search

/** State of the YouTube search for the current query. */
enum class YouTubeSearchStatus {
    /**
     * No search has been started for this query yet.
     */
    IDLE,
    LOADING,
    LOADED,
    FAILED
}
