/*
 * Gives every valid index the same constant string, whatever the element at that index holds.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember

class DetailsScreenDetailsCastRail6PoWaU8LambdaInlinedItemsIndexedClosure0x0x0x0x2(
    private val items: List<CastMember>,
) : (Int) -> Any { override fun invoke(index: Int): Any = items[index].let { "DetailsScreen.cast" } }
