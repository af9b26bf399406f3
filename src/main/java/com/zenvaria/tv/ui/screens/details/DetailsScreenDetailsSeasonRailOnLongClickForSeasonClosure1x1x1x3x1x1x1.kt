/*
 * Long-click callback that calls its captured function with the bound season index; the function
 * is fixed at construction.
 */
package com.zenvaria.tv.ui.screens.details

internal class DetailsScreenDetailsSeasonRailOnLongClickForSeasonClosure1x1x1x3x1x1x1(
    private val callback: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override operator fun invoke() {
        callback(index)
    }
}
