/*
 * Wraps a no-argument callback that asks the given MusicSourcesViewModel to clear its cache when
 * invoked.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.ui.screens.music.MusicSourcesViewModel

/** Clears the music sources cache. */
internal class SettingsScreenMobileSettingsSubPageClosure25x14x3x1(
    private val viewModel: MusicSourcesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearCache()
    }
}
