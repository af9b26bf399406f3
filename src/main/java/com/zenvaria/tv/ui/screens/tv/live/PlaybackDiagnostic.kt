/*
 * Holds one titled playback diagnostic message, defaulting to Info severity.
 */
package com.zenvaria.tv.ui.screens.tv.live

data class PlaybackDiagnostic(
    val title: String,
    val detail: String,
    val severity: PlaybackDiagnosticSeverity = PlaybackDiagnosticSeverity.Info
)
