/*
 * Its name serves as a collection's rail key when collectionRailKey is unset.
 */
package com.zenvaria.tv.data.model

/** How a collection catalog groups its sources. */
enum class CollectionGroupKind {
    SERVICE,
    GENRE
}
