package com.zenvaria.tv.ui.screens.tv.live

/** Gives every variant row the same content type. */
class LiveTvEnhancementsVariantPickerOverlayLambdaInlinedItemsIndexedClosure5x0x1x0x2(
    private val items: List<EnrichedChannel>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The item is read only for the bounds check; all rows share one content type so they can
        // be reused.
        items.get(i)
        return "LiveTvEnhancements.variants"
    }
}
