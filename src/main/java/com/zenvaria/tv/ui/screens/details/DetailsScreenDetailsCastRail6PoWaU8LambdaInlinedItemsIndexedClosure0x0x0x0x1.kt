/*
 * Maps an index to a key by passing the index and the list element there to key.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember

class DetailsScreenDetailsCastRail6PoWaU8LambdaInlinedItemsIndexedClosure0x0x0x0x1(
    private val key: (Int, CastMember) -> Any,
    private val items: List<CastMember>,
) : (Int) -> Any { override fun invoke(index: Int): Any = key(index, items[index]) }
