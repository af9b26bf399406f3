package com.zenvaria.tv.ui.screens.tv.live

class EpgGridEpgGridVrsqKjULambdaInlinedItemsIndexedClosure66x3x4x0x0x2(private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The cast fails fast if a non-channel item reaches this list.
        items[index] as EnrichedChannel
        // Every channel row shares a single content type
        return "channelRowAndPrograms"
    }
}
