/*
 * Builds a CustomAiConfigStore from the view model's context as a suspending function.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfigStore

import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelLoadMediaClosure5x1(
    private val model: PlayerViewModel,
) : suspend (CoroutineScope) -> CustomAiConfigStore {
    /**
     * The supplied coroutine scope is ignored.
     */
    override suspend fun invoke(scope: CoroutineScope): CustomAiConfigStore =
        CustomAiConfigStore.from(model.context)
}
