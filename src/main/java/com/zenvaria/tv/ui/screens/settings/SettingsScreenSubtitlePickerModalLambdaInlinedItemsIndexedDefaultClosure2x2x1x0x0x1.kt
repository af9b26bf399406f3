package com.zenvaria.tv.ui.screens.settings

// Maps a list position to the caller's item key.
class SettingsScreenSubtitlePickerModalLambdaInlinedItemsIndexedDefaultClosure2x2x1x0x0x1(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : ((Int) -> Any) {

    override fun invoke(index: Int): Any {
        // The row key is taken from the caller's key function applied to the position and the
        // option string.
        return key.invoke(index, items[index])
    }

}
