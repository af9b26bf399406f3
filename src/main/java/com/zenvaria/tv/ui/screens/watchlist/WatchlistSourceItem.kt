/*
 * Defines the kinds of library source, each with a string id built from a kind prefix and the
 * source's own key, along with the tracker enum and the per-source paging record. The distinct
 * prefixes keep ids of different kinds apart in the view model's caches and in the selected-source
 * field.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.repository.HomeServerCatalogCandidate

/**
 * A source the library lists titles from: the user's own watchlist, a tracker's list, a catalog
 * or a home server library. [id] is the source's key in the view model's caches and the UI state.
 */
sealed class WatchlistSourceItem {
    abstract val id: String
    abstract val title: String

    data object MyWatchlist : WatchlistSourceItem() {
        override val id: String = "my_watchlist"
        /**
         * Left blank because the screen names this source from a string resource instead.
         */
        override val title: String = ""
    }

    /** A tracker list; ids start with "tracker_" so tracker caches can be dropped together. */
    data class TrackerList(
        val provider: TrackerLibraryProvider,
        val listKey: String,
        override val title: String,
    ) : WatchlistSourceItem() {
        /**
         * For example, provider TRAKT with key "__watchlist__" gives
         * "tracker_trakt___watchlist__", and a WeTrakr key "list:42" gives
         * "tracker_wetrakr_list:42".
         */
        override val id: String = "tracker_${provider.name.lowercase()}_$listKey"
    }

    data class Catalog(val config: CatalogConfig) : WatchlistSourceItem() {
        override val id: String = "catalog_${config.id}"
        override val title: String = config.title
    }

    data class HomeServer(val candidate: HomeServerCatalogCandidate) : WatchlistSourceItem() {
        /**
         * The source ref makes each server library's id unique among home server sources.
         */
        override val id: String = "homeserver_${candidate.sourceRef}"
        override val title: String = candidate.name
    }
}

/** The trackers whose lists the library shows. */
enum class TrackerLibraryProvider { SIMKL, TRAKT, MDBLIST, WETRAKR }

/** Paging of a source: whether more pages exist, the next offset, and whether one is loading. */
data class SourcePageState(
    val hasMore: Boolean = false,
    val nextOffset: Int = 0,
    val isLoading: Boolean = false,
)
