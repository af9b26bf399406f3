/*
 * Lists the three severity levels a PlaybackDiagnostic can carry.
 */
package com.zenvaria.tv.ui.screens.tv.live

enum class PlaybackDiagnosticSeverity { Info, Warning, Error }
