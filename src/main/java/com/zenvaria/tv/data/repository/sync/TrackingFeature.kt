/*
 * Selects the kind of tracked data that SyncProviderStore.setReadMode applies a read mode to.
 */
package com.zenvaria.tv.data.repository.sync

/** The tracked data whose source can be chosen on its own. */
enum class TrackingFeature {
    WATCHLIST,
    CONTINUE_WATCHING,
    WATCHED
}
