package com.zenvaria.tv.ui.screens.watchlist;

import androidx.compose.foundation.lazy.grid.LazyGridState;

import unnamed.ZeroArgFunction;

/**
 * Shared zero-argument function that reads an index from a {@link LazyGridState},
 * dispatching to one of the screen lambdas by kind.
 *
 * Kind byte:
 *   0 = LibraryArtworkPrefetchKt$LibraryArtworkPrefetch$1$1  — lastVisibleIndex()
 *   1 = WatchlistScreenKt$WatchlistScreen$22$1                — firstVisibleItemIndex()
 *   other = WatchlistScreenKt$WatchlistScreen$23$1            — firstVisibleItemIndex()
 */
public final class LazyGridIndexProvider implements ZeroArgFunction {
    public final LazyGridState state;
    public final byte kind;

    public LazyGridIndexProvider(LazyGridState state, byte kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kinds 1 and any other value call different lambdas that both read the first visible item
        // index; every kind reads the same captured grid state.
        switch (kind) {
            case 0:
                // Kind 0 reads through the artwork prefetch helper rather than the watchlist
                // screen.
                return LibraryArtworkPrefetchKt$LibraryArtworkPrefetch$1$1
                        .lastVisibleIndex(state);
            case 1:
                return WatchlistScreenKt$WatchlistScreen$22$1.firstVisibleItemIndex(state);
            default:
                return WatchlistScreenKt$WatchlistScreen$23$1.firstVisibleItemIndex(state);
        }
    }
}
