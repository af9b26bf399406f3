/*
 * Holds one profile's approval state for a catalog: whether a PIN is needed, the attempt count,
 * the loading flag, the fetched items, the next offset and any error.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem

data class KidsListApprovalUi(
    val profileId: String,
    val catalog: CatalogConfig,
    val needsPin: Boolean = true,
    val pinAttempts: Int = 0,
    val loading: Boolean = false,
    val items: List<MediaItem> = emptyList(),
    val nextOffset: Int? = null,
    val error: SettingsMessage? = null,
)
