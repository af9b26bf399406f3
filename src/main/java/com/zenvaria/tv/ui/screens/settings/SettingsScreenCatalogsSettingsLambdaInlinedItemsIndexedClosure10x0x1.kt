/*
 * Turns an index-and-catalog key function into an index-only lookup by reading items at that
 * index.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogConfig

class SettingsScreenCatalogsSettingsLambdaInlinedItemsIndexedClosure10x0x1(
    private val key: (Int, CatalogConfig) -> Any,
    private val items: List<CatalogConfig>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
