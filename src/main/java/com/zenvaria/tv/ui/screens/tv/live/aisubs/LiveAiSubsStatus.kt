package com.zenvaria.tv.ui.screens.tv.live.aisubs

/** State of Live-TV AI captioning. */
sealed interface LiveAiSubsStatus {
    /** AI captioning is off. */
    data object Off : LiveAiSubsStatus
    /** The current audio MIME type is not supported. */
    data class Unsupported(val mimeType: String) : LiveAiSubsStatus
    /**
     * Set when a key is present but not accepted.
     */
    data object InvalidKey : LiveAiSubsStatus
    /**
     * Set when no usable key is available.
     */
    data object NoKey : LiveAiSubsStatus
    /** Paused by quota until [untilMs]. */
    data class QuotaPaused(val untilMs: Long) : LiveAiSubsStatus
    /**
     * Network unavailable.
     */
    data object Offline : LiveAiSubsStatus
    data object Running : LiveAiSubsStatus
}
