/*
 * Why the next episode is blocked; one value per failing resolver check.
 */
package com.zenvaria.tv.ui.screens.player

internal enum class NextEpisodeAirDateBlockReason {
    FutureAirDate,
    MissingEpisode,
    MissingAirDate,
    MalformedAirDate,
    MetadataUnavailable,
}
