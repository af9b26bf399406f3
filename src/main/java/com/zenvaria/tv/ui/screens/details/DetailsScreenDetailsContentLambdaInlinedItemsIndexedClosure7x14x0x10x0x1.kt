/*
 * Maps an index to a key by passing the index and the review there to key.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x10x0x1(
    private val key: (Int, Review) -> Any,
    private val items: List<Review>,
) : (Int) -> Any { override fun invoke(index: Int): Any = key(index, items[index]) }
