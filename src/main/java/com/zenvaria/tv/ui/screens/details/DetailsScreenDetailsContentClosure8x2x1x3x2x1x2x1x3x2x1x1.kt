/*
 * Binds one episode to a callback so the click takes no arguments and passes that episode.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode

internal class DetailsScreenDetailsContentClosure8x2x1x3x2x1x2x1x3x2x1x1(
    private val callback: (Episode) -> Unit,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() = callback(episode)
}
