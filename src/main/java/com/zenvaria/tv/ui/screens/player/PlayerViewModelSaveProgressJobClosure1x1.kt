package com.zenvaria.tv.ui.screens.player

/**
 * Matches every profile id except the one that completed playback.
 */
internal class PlayerViewModelSaveProgressJobClosure1x1(
    private val completionProfileId: String
) : suspend (String) -> Boolean {

    /**
     * Used as a filter to select the other profiles when saving progress.
     */
    override suspend fun invoke(profileId: String): Boolean = profileId != completionProfileId
}
