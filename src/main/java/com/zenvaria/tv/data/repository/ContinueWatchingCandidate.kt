package com.zenvaria.tv.data.repository

/**
 * A continue-watching entry before its TMDB art is added, with the ISO time of the activity it
 * comes from ([lastActivityAt]), by which candidates are ordered newest first.
 */
data class ContinueWatchingCandidate(
    val item: ContinueWatchingItem,
    val lastActivityAt: String
)
