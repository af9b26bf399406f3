package com.zenvaria.tv.ui.screens.tv.live

/** Logical focus zones inside the Live TV screen. */
enum class LiveTvFocusZone { TOPBAR, PROVIDER_SWITCHER, CATEGORY_LIST, CHANNEL_LIST, EPG, SPORTS }
