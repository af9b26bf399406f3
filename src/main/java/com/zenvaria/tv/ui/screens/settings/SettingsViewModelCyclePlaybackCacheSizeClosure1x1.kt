/*
 * Sets the playback cache size limit in gigabytes for the model's context and returns a failed
 * Result instead of throwing when the call fails.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.player.cache.PlaybackCache
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelCyclePlaybackCacheSizeClosure1x1(
    private val model: SettingsViewModel,
    private val next: Int,
) : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> = runCatching {
        PlaybackCache.setLimitGb(model.context, next)
    }
}
