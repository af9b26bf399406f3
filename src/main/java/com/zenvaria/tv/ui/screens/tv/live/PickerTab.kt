package com.zenvaria.tv.ui.screens.tv.live

/** Tabs of the channel picker. */
internal enum class PickerTab { Favorites, Group, Groups }
