package com.zenvaria.tv.data.model

/** The pack [catalog] was imported with, or null for a catalog added on its own. */
fun getEffectivePackId(catalog: CatalogConfig): String? = catalog.packId

/** The name shown for [catalog]'s pack; a pack keeps no title of its own, so its id names it. */
fun getEffectivePackName(catalog: CatalogConfig): String? = catalog.packId

/** A pack's catalogs can be removed together: every catalog that came with a pack. */
fun isBulkDeletablePack(catalog: CatalogConfig): Boolean = catalog.packId != null
