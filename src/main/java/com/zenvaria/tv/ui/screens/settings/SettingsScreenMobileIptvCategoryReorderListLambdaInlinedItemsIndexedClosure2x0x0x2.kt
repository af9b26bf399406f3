/*
 * Returns one constant content type for every index; reading items[index] still fails on an
 * out-of-range index.
 */
package com.zenvaria.tv.ui.screens.settings

class SettingsScreenMobileIptvCategoryReorderListLambdaInlinedItemsIndexedClosure2x0x0x2(
    private val items: List<String>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        items[index]
        return "SettingsScreen.items4"
    }
}
