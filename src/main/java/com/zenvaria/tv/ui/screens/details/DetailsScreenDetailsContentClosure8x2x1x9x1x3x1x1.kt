/*
 * Binds one index to the collection callback as an argument-free click action.
 */
package com.zenvaria.tv.ui.screens.details

internal class DetailsScreenDetailsContentClosure8x2x1x9x1x3x1x1(
    private val onCollectionClick: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onCollectionClick(index)
}
