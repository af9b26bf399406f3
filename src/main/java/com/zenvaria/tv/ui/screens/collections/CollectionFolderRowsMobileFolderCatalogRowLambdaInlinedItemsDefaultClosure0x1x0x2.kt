package com.zenvaria.tv.ui.screens.collections

/** Maps a lazy list index to the key of the item at that index. */
class CollectionFolderRowsMobileFolderCatalogRowLambdaInlinedItemsDefaultClosure0x1x0x2(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * The key depends only on the item, not its position, so moving an item keeps its key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
