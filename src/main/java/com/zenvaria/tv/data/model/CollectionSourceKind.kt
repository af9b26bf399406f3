/*
 * The kinds a CollectionSourceConfig may name; unknown stored names decode to null.
 */
package com.zenvaria.tv.data.model

/** Where one source of a collection catalog takes its titles from. */
enum class CollectionSourceKind {
    ADDON_CATALOG,
    TMDB_DISCOVER,
    TMDB_WATCH_PROVIDER
}
