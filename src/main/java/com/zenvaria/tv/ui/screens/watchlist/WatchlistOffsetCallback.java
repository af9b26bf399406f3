package com.zenvaria.tv.ui.screens.watchlist;

import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

/**
 * Shared {@code Function1} for the watchlist screen: kinds 0 and 1 take a tap
 * {@link Offset}, the others take a {@code Long}.
 */
public final class WatchlistOffsetCallback implements Function1 {
    public final byte kind;

    public WatchlistOffsetCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument type depends on the kind: Offset for 0 and 1, Long frame time in
        // nanoseconds for the rest; a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                return WatchlistScreenKt$OledDrawer$2$1$4$1.onTap(
                        (Offset) o);
            case 1:
                return WatchlistScreenKt$OledDrawer$2$1$5$1.onTap(
                        (Offset) o);
            case 2:
                return WatchlistScreenKt$WatchlistScreen$24$5$5$1.onFrameNanos(
                        (Long) o);
            // Every kind from 3 upward lands here, so kind 2 is the only other frame callback.
            default:
                return WatchlistScreenKt$WatchlistScreen$revealCard$1.onFrameNanos(
                        (Long) o);
        }
    }
}
