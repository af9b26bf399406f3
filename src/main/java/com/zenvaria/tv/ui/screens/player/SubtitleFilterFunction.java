/*
 * Wraps five one-argument callbacks in one Function1 class. The field kind selects the static
 * target method, and the captured string is passed as that method's first argument next to the
 * cast argument.
 */
package com.zenvaria.tv.ui.screens.player;

import com.zenvaria.tv.data.model.Subtitle;

import kotlin.jvm.functions.Function1;

/** Lambdas (one kind each), constructed with their captured locals. */
public final class SubtitleFilterFunction implements Function1 {
    /**
     * Kinds 0 to 2 route Subtitle filters, kind 3 routes a load-failure handler that takes a
     * Throwable, and any other value routes a cached-match handler.
     */
    public final byte kind; public final String constructor;
    public SubtitleFilterFunction(String constructor, byte kind) { this.constructor = constructor; this.kind = kind; }
    @Override public final Object invoke(Object s) {
        switch (kind) {
            case 0:  return PlayerViewModel$findBestSubtitleMatch$1.firstPassFilter(constructor, (Subtitle) s);
            case 1:  return PlayerViewModel$findBestSubtitleMatch$1.secondPassFilter(constructor, (Subtitle) s);
            case 2:  return PlayerViewModel$findBestSubtitleMatch$1.fallbackFilter(constructor, (Subtitle) s);
            case 3:  return PlayerViewModel$loadMedia$5.onLoadFailure(constructor, (Throwable) s);
            // Every kind outside 0 to 3 lands here, so the argument must then be a CachedSubMatch.
            default: return PlayerViewModel$writeCachedMatch$1.handleCachedMatch(constructor, (PlayerViewModel.CachedSubMatch) s);
        }
    }
}
