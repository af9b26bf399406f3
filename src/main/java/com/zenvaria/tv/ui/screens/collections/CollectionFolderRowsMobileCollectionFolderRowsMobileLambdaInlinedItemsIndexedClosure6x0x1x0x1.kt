package com.zenvaria.tv.ui.screens.collections

/** Maps a lazy list index to the key of the item at that index. */
class CollectionFolderRowsMobileCollectionFolderRowsMobileLambdaInlinedItemsIndexedClosure6x0x1x0x1(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * The key function gets both the index and the item, so keys can depend on position.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
