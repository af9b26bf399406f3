/*
 * Wraps three two-argument matchers from PlayerViewModel$findBestSubtitleMatch$1 behind Function2.
 * The field kind picks first-pass, second-pass or fallback matching, and both captured holders are
 * forwarded unchanged, together with the cast reference and candidate list.
 */
package com.zenvaria.tv.ui.screens.player;

import java.util.List;

import kotlin.jvm.functions.Function2;

import unnamed.DummyHolder;

/** Subtitle matcher lambdas of findBestSubtitleMatch (one kind each), constructed with their captured values. */
public final class SubtitleMatchSelector implements Function2 {
    /**
     * Both holders are final, so every invoke call on the same instance passes the same pair of
     * holders.
     */
    public final byte kind; public final DummyHolder controller, controller_;
    public SubtitleMatchSelector(DummyHolder controller, DummyHolder controller_, byte kind) { this.controller = controller; this.controller_ = controller_; this.kind = kind; }
    @Override public final Object invoke(Object ref, Object cand) {
        switch (kind) {
            case 0:  return PlayerViewModel$findBestSubtitleMatch$1.firstPassMatch(controller, controller_, (PlayerViewModel.IndexedReference) ref, (List) cand);
            case 1:  return PlayerViewModel$findBestSubtitleMatch$1.secondPassMatch(controller, controller_, (PlayerViewModel.IndexedReference) ref, (List) cand);
            // Any kind other than 0 or 1 selects fallbackMatch.
            default: return PlayerViewModel$findBestSubtitleMatch$1.fallbackMatch(controller, controller_, (PlayerViewModel.IndexedReference) ref, (List) cand);
        }
    }
}
