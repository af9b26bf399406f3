/*
 * Returns the same constant string for every valid index, ignoring the review stored there.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x10x0x2(
    private val items: List<Review>,
) : (Int) -> Any { override fun invoke(index: Int): Any = items[index].let { "review" } }
