/*
 * Bundles three caller-supplied text strings, live, soon and channels, into one value.
 */
package com.zenvaria.tv.ui.screens.tv.live

data class SportsHubLabels(
    val live: String,
    val soon: String,
    val channels: String
)
