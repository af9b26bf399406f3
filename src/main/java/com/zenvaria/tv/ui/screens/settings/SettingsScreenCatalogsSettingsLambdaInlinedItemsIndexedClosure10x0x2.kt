/*
 * Returns content type "catalog" for every index; an out-of-range index still throws from the list
 * read.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogConfig

class SettingsScreenCatalogsSettingsLambdaInlinedItemsIndexedClosure10x0x2(
    private val items: List<CatalogConfig>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "catalog"
    }
}
