/*
 * Season click callback bound to one index. It reads the State's current function on every click,
 * so a newer function takes effect without rebuilding this object.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.State

internal class DetailsScreenDetailsSeasonRailOnClickForSeasonClosure1x1x1x3x1x1(
    private val currentOnSeasonClick: State<(Int) -> Unit>,
    private val index: Int
) : () -> Unit {
    override operator fun invoke() {
        val onClick = currentOnSeasonClick.value
        onClick(index)
    }
}
