package com.zenvaria.tv.ui.screens.settings

/** Which catalog discovery input is being edited: the search query or a manual URL. */
private enum class CatalogDiscoveryInputTarget {
    Search,
    ManualUrl
}
