/*
 * Turns an index into a content type by passing items[index] to contentType; the result may be
 * null, and an index out of range throws.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent

class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsClosure121x14x10x7x0x2(
    private val contentType: (List<SportsAddonEvent>) -> Any?,
    private val items: List<List<SportsAddonEvent>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
