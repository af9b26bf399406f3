/*
 * Shared hub linking the subtitle UI and the player through coroutine flows: one-off commands
 * travel over a buffered shared flow, while track list, overrides and status are state flows
 * holding their latest value.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

object BilingualPlayerBridge {
    enum class Command { START, STOP }

    data class TrackChoice(val id: String, val label: String, val mergeable: Boolean)

    /**
     * tryEmit never suspends; with no collector a command is discarded, and beyond 8 pending ones
     * it returns false.
     */
    val requests = MutableSharedFlow<Command>(extraBufferCapacity = 8)
    val tracks = MutableStateFlow<List<TrackChoice>>(emptyList())
    val primaryOverride = MutableStateFlow<String?>(null)
    val secondaryOverride = MutableStateFlow<String?>(null)
    val status = MutableStateFlow<String?>(null)

    fun requestSmartMode() {
        requests.tryEmit(Command.START)
    }

    /**
     * Overrides are cleared before STOP is emitted, so a STOP handler already reads them as null.
     */
    fun stopSmartMode() {
        primaryOverride.value = null
        secondaryOverride.value = null
        requests.tryEmit(Command.STOP)
    }
}
