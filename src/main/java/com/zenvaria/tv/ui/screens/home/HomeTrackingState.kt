package com.zenvaria.tv.ui.screens.home

/**
 * What decides where continue watching comes from for a profile: its sync provider, the read
 * mode, which tracker credentials are present and when tracking settings last changed. Compared
 * by value, so only a real change reloads the row ([observeHomeTrackingState]).
 */
internal data class HomeTrackingState(
    val profileId: String,
    val syncProvider: String?,
    val continueReadMode: String?,
    val credentialsPresent: List<Boolean>,
    val updatedAt: List<Long?>,
)
