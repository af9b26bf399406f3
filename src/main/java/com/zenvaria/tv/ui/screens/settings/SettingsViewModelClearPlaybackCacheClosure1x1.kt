/*
 * Clears the playback cache for the model's context and wraps any thrown exception in a failed
 * Result instead of letting it propagate.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.player.cache.PlaybackCache
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelClearPlaybackCacheClosure1x1(
    private val model: SettingsViewModel,
) : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> = runCatching {
        PlaybackCache.clear(model.context)
    }
}
