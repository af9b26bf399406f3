package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem

/**
 * A Library item paired with an optional [providerLogoUrl], which defaults to the
 * item's primary network logo.
 */
data class LibraryPreview(
    val item: MediaItem,
    val providerLogoUrl: String? = item.primaryNetworkLogo,
)
