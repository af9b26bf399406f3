package com.zenvaria.tv.ui.screens.settings

// Content type for the subtitle option rows.
class SettingsScreenSubtitlePickerModalLambdaInlinedItemsIndexedDefaultClosure2x2x1x0x0x2(
    private val items: List<String>
) : ((Int) -> Any) {

    override fun invoke(index: Int): Any {
        val item = items[index]
        // All subtitle option rows share one content type, so their compositions can be reused for
        // one another.
        return "SettingsScreen.options"
    }

}
