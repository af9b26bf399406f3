/*
 * Turns an index into a key by passing items[index] to key; an index out of range throws.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent

class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsClosure121x14x10x7x0x1(
    private val key: (List<SportsAddonEvent>) -> Any,
    private val items: List<List<SportsAddonEvent>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
