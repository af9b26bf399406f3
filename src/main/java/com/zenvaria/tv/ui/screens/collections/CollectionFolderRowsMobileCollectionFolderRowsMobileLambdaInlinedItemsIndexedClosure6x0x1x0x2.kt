package com.zenvaria.tv.ui.screens.collections

/** Content type of the folder's catalog rows; every row shares the same type. */
class CollectionFolderRowsMobileCollectionFolderRowsMobileLambdaInlinedItemsIndexedClosure6x0x1x0x2(
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index, even though the result is ignored.
        items[index]
        return "catalog_row"
    }
}
