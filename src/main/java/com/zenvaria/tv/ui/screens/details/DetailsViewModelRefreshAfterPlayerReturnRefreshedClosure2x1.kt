/*
 * Runs the refresh after returning from the player by calling refreshTarget with the captured
 * arguments. It returns true once that call completes, and exceptions from it propagate to the
 * caller.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelRefreshAfterPlayerReturnRefreshedClosure2x1(
    private val mediaType: MediaType,
    private val model: DetailsViewModel,
    private val tmdbId: Int,
    private val useFullResume: Boolean,
    private val revision: Long
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        refreshTarget(mediaType, model, tmdbId, useFullResume, revision)
        return true
    }
}
