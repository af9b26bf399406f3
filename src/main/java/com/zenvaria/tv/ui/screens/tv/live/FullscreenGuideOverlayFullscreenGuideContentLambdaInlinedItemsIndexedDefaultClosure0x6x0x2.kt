/*
 * Returns null for every index; items[index] is still read, so an out-of-range index throws.
 */
package com.zenvaria.tv.ui.screens.tv.live

class FullscreenGuideOverlayFullscreenGuideContentLambdaInlinedItemsIndexedDefaultClosure0x6x0x2(
    private val items: List<GuideProgramItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
