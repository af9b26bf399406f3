package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.repository.HomeServerKind

class WatchlistViewModelUpdateHomeLibraryStateInlinedSortedByClosure : Comparator<HomeServerKind> {
    /**
     * Declaration order decides the rank, so reordering the enum constants changes the displayed
     * order.
     */
    override fun compare(a: HomeServerKind, b: HomeServerKind): Int {
        // Rank server kinds by their declaration order.
        return a.ordinal.compareTo(b.ordinal)
    }
}
