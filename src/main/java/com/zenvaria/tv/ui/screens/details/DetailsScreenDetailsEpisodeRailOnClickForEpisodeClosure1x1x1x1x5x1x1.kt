/*
 * Reads the current callback from State at click time and calls it with the captured episode
 * index.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.State

internal class DetailsScreenDetailsEpisodeRailOnClickForEpisodeClosure1x1x1x1x5x1x1(
    private val currentOnEpisodeClick: State<(Int) -> Unit>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        currentOnEpisodeClick.value.invoke(index)
    }
}
