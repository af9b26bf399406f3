package com.zenvaria.tv.ui.screens.tv.live

// Process-wide memory of the Sports pane's selected day offset and filter.
internal object SportsPaneMemory {
    @Volatile var dayOffset: Int? = null
    @Volatile var filter: String = "all"
}
