package com.zenvaria.tv.ui.screens.collections

/** Maps a lazy list index to the content type of the item at that index. */
class CollectionFolderRowsMobileFolderCatalogRowLambdaInlinedItemsDefaultClosure0x1x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Only the item decides the content type; the index only locates it.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
