/*
 * Air-date check outcome; resolve returns only Allowed or Blocked with its reason, never Pending.
 */
package com.zenvaria.tv.ui.screens.player

internal sealed interface NextEpisodeAirDateResolution {
    data object Pending : NextEpisodeAirDateResolution
    data object Allowed : NextEpisodeAirDateResolution
    data class Blocked(val reason: NextEpisodeAirDateBlockReason) : NextEpisodeAirDateResolution
}
