package com.zenvaria.tv.ui.screens.collections

/** Default content type for the catalog row's items: none. */
object CollectionFolderRowsMobileFolderCatalogRowLambdaInlinedItemsDefaultClosure0x1x0x1 : (Any?) -> Nothing? {
    /**
     * A null content type puts all items in one shared reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
