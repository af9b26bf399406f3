package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.StalkerApi

// Content type for the rows of the TV category list.
class SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x3x0x2(
    private val items: List<StalkerApi.StalkerCategory>
) : ((Int) -> Any) {

    override fun invoke(index: Int): Any {
        val category = items[index]
        // A single constant content type lets every TV category row reuse any other row's
        // composition.
        return "SettingsScreen.items3"
    }

}
