package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.StalkerApi

// Maps a list position to the caller's item key.
class SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x3x0x1(
    private val key: (Int, StalkerApi.StalkerCategory) -> Any,
    private val items: List<StalkerApi.StalkerCategory>
) : ((Int) -> Any) {

    override fun invoke(index: Int): Any {
        // The key is looked up by position at call time, so an index outside items throws rather
        // than falling back to a default key.
        return key.invoke(index, items[index])
    }

}
