package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind

/** Collections that a user or a partner put together, as opposed to the app's preinstalled ones. */
object CustomCollections {
    fun isCustom(catalog: CatalogConfig): Boolean =
        catalog.kind == CatalogKind.COLLECTION && !catalog.isPreinstalled()
}
