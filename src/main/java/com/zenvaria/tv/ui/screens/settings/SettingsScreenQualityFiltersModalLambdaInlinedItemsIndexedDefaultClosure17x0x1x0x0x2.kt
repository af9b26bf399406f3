package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.QualityFilterConfig

// Content type for itemsIndexed in the quality filters list
class SettingsScreenQualityFiltersModalLambdaInlinedItemsIndexedDefaultClosure17x0x1x0x0x2(
    private val items: List<QualityFilterConfig>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The element is read only so that an out-of-range index throws; every row shares one
        // content type.
        items[index]
        return "SettingsScreen.filters"
    }
}
