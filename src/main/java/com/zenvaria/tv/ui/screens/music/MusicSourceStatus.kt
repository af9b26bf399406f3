package com.zenvaria.tv.ui.screens.music

/** Progress and error state of the source-management actions. */
data class MusicSourceStatus(
    val connecting: Boolean = false,
    val connectError: String? = null,
    val addingAddon: Boolean = false,
    val addonError: String? = null,
)
