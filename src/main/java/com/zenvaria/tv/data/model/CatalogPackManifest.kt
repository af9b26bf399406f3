package com.zenvaria.tv.data.model

/**
 * A catalog pack read from its JSON manifest, offered for import in the catalog settings.
 */
class CatalogPackManifest
