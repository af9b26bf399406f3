/*
 * Binds one index to the cast callback as an argument-free click action.
 */
package com.zenvaria.tv.ui.screens.details

internal class DetailsScreenDetailsContentClosure8x2x1x5x1x3x1x1(
    private val onCastClick: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onCastClick(index)
}
