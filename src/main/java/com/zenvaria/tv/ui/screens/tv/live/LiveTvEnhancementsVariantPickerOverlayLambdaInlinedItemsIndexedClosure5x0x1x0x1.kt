package com.zenvaria.tv.ui.screens.tv.live

/** Key provider for the variant list rows. */
class LiveTvEnhancementsVariantPickerOverlayLambdaInlinedItemsIndexedClosure5x0x1x0x1(
    private val key: (Int, EnrichedChannel) -> Any,
    private val items: List<EnrichedChannel>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Throws for an index outside items; callers pass only valid row indexes.
        return key.invoke(i, items.get(i))
    }
}
