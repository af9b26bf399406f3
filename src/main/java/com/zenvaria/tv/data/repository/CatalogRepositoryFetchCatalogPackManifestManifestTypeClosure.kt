/*
 * Captures the generic CatalogPackManifest type so Gson can deserialize manifest JSON into it.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogPackManifest
import com.google.gson.reflect.TypeToken

    class CatalogRepositoryFetchCatalogPackManifestManifestTypeClosure

    : TypeToken<CatalogPackManifest>()
