/*
 * Carries flags for forcing playlist or EPG reloads and for permitting network EPG fetches.
 */
package com.zenvaria.tv.ui.screens.settings

internal data class SettingsIptvRefreshPolicy(
    val forcePlaylistReload: Boolean,
    val forceEpgReload: Boolean,
    val allowNetworkEpgFetch: Boolean
)
