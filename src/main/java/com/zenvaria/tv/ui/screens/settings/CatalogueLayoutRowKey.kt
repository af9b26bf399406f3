package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogConfig

/**
 * The row key under which home keeps a catalogue's card layout: home's rows are keyed
 * "home:" + the row id, and a saved catalogue's row carries the catalogue's id.
 */
internal fun catalogueLayoutRowKey(catalog: CatalogConfig): String = "home:" + catalog.id
