package com.zenvaria.tv.ui.screens.tv.live

/**
 * Key provider for indexed items: passes each index together with its item to [key].
 */
class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x1x2x4x4x16x0x0x1(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(index, items[index]) }
