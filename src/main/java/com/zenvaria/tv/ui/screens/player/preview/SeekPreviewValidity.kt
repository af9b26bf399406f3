package com.zenvaria.tv.ui.screens.player.preview

/**
 * How a chosen preview frame was tied to its requested position.
 */
enum class SeekPreviewValidity {
    /**
     * The frame's timestamp matched the requested position.
     */
    TIMESTAMP,
    /**
     * Matched through a cue rather than a timestamp.
     */
    CUE,
    UNVERIFIED
}
