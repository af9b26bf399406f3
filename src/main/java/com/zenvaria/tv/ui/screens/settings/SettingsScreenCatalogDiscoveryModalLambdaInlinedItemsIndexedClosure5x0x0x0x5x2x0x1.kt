package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

/**
 * Lazy list key for a discovery result, built from its index and item.
 */
class SettingsScreenCatalogDiscoveryModalLambdaInlinedItemsIndexedClosure5x0x0x0x5x2x0x1(
    private val key: (Int, CatalogDiscoveryResult) -> Any,
    private val items: List<CatalogDiscoveryResult>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items; the key function gets both the index and the item at it.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
