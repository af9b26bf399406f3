/*
 * Values of CatalogConfig.sourceType; isPreinstalled checks for PREINSTALLED.
 */
package com.zenvaria.tv.data.model

/**
 * Where a saved catalog's items come from.
 */
enum class CatalogSourceType {
    PREINSTALLED,
    ADDON,
    TRAKT,
    MDBLIST,
    YOUTUBE,
    // A TMDB genre page (its address in sourceUrl).
    TMDB
}
