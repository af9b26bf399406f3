/*
 * Maps a list index to a key by calling key with that index and the item stored there.
 */
package com.zenvaria.tv.ui.screens.tv.live

class FullscreenGuideOverlayFullscreenGuideContentLambdaInlinedItemsIndexedDefaultClosure0x6x0x1(
    private val key: (Int, GuideProgramItem) -> Any,
    private val items: List<GuideProgramItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
