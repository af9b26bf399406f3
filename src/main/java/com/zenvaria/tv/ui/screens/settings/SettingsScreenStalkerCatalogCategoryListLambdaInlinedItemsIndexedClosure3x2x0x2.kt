package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.StalkerApi

// Content type for the rows of the mobile category list.
class SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x2x0x2(
    private val items: List<StalkerApi.StalkerCategory>
) : ((Int) -> Any) {

    override fun invoke(index: Int): Any {
        val category = items[index]
        // Every row gets the same constant, so all category rows share one content type and
        // Compose can reuse their compositions for one another.
        return "SettingsScreen.items2"
    }

}
