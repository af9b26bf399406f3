/*
 * Binds one index to the similar-items callback as an argument-free click action.
 */
package com.zenvaria.tv.ui.screens.details

internal class DetailsScreenDetailsContentClosure8x2x1x7x1x3x1x1(
    private val onSimilarClick: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() = onSimilarClick(index)
}
