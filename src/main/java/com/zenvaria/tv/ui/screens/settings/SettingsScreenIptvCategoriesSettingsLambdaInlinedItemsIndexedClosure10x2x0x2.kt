/*
 * Gives back the fixed string "SettingsScreen.items" for every index i it is asked about.
 */
package com.zenvaria.tv.ui.screens.settings

class SettingsScreenIptvCategoriesSettingsLambdaInlinedItemsIndexedClosure10x2x0x2(
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        items[i]
        return "SettingsScreen.items"
    }
}
