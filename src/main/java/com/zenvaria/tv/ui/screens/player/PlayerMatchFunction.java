/*
 * Adapts PlayerViewModel.matchReference to a two-argument Kotlin function by casting the reference
 * to IndexedReference and the candidates to a raw List.
 */
package com.zenvaria.tv.ui.screens.player;

import java.util.List;

import kotlin.jvm.functions.Function2;

/** {@code (reference, candidates) -> PlayerViewModel.matchReference(reference, candidates)}. */
public final class PlayerMatchFunction implements Function2 {
    /**
     * If either argument has the wrong type, the cast throws ClassCastException before
     * matchReference runs.
     */
    @Override public final Object invoke(Object r, Object c) {
        return PlayerViewModel.matchReference((PlayerViewModel.IndexedReference) r, (List) c);
    }
}
