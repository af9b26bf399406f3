/*
 * A single-method predicate, usable as a lambda, that keeps or drops one catalog item.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

/**
 * Decides which items of a client-delegated catalog page are kept ([clientCatalogPage]).
 */
fun interface ClientCatalogFilter {
    fun matches(item: MediaItem): Boolean
}
