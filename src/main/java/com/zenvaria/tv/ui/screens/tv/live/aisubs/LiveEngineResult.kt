package com.zenvaria.tv.ui.screens.tv.live.aisubs

/** Result shared by the live engine interfaces. */
sealed interface LiveEngineResult {
    /**
     * sourceLanguage is null when the source language is unknown.
     */
    data class Cues(val cues: List<LiveCue>, val sourceLanguage: String?) : LiveEngineResult
    data object QuotaExceeded : LiveEngineResult
    data object Offline : LiveEngineResult
    /** The key was rejected; distinct from [QuotaExceeded]. */
    data object InvalidKey : LiveEngineResult
    /**
     * reason carries a free-text description of the failure.
     */
    data class Failed(val reason: String) : LiveEngineResult
}
