package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

/**
 * Lazy list content type: every discovery result shares one type.
 */
class SettingsScreenCatalogDiscoveryModalLambdaInlinedItemsIndexedClosure5x0x0x0x5x2x0x2(
    private val items: List<CatalogDiscoveryResult>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        // Indexing still fails for an out-of-range index even though the result is ignored; all
        // rows share one content type.
        items[i]
        return "SettingsScreen.results"
    }
}
