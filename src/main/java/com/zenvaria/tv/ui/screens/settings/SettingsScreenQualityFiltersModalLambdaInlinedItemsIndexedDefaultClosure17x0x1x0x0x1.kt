package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.QualityFilterConfig

// Item key for itemsIndexed in the quality filters list
class SettingsScreenQualityFiltersModalLambdaInlinedItemsIndexedDefaultClosure17x0x1x0x0x1(
    private val key: (Int, Any?) -> Any?,
    private val items: List<QualityFilterConfig>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must be within items; the key gets both the index and the element at that index.
        return key(index, items[index])
    }
}
