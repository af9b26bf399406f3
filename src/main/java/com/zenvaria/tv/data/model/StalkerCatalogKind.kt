/*
 * Names which Stalker VOD catalog a hidden category belongs to.
 */
package com.zenvaria.tv.data.model

/** The two VOD catalogs of a Stalker portal, whose categories can be hidden separately. */
enum class StalkerCatalogKind {
    MOVIES,
    SERIES
}
