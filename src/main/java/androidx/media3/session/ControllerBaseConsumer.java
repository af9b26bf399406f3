/*
 * Consumer that, given a MediaController.Listener, forwards a captured controller, two booleans
 * and a reason code to one of two MediaControllerImplBase helpers. Kind 0 routes to m1 and every
 * other kind to c0. The object passed to accept must be a MediaController.Listener, or the cast
 * throws ClassCastException.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class ControllerBaseConsumer implements Consumer {
    public final byte kind;
    public final MediaControllerImplBase controller;
    public final boolean oldIsPlaying;
    public final boolean playerSongChanged;
    public final int reason;

    public ControllerBaseConsumer(MediaControllerImplBase mediaControllerImplBase, boolean oldIsPlaying, boolean playerSongChanged, int reason, byte kind) {
        this.kind = kind;
        this.controller = mediaControllerImplBase;
        this.oldIsPlaying = oldIsPlaying;
        this.playerSongChanged = playerSongChanged;
        this.reason = reason;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // Locals mirror the fields. Both branches pass controller, oldIsPlaying,
        // playerSongChanged, reason and then the listener, so swapping the two booleans at
        // construction would not be caught.
        byte kind = this.kind;
        int reason = this.reason;
        boolean playerSongChanged = this.playerSongChanged;
        boolean oldIsPlaying = this.oldIsPlaying;
        MediaControllerImplBase mediaControllerImplBase = this.controller;
        MediaController.Listener listener = (MediaController.Listener) obj;
        switch (kind) {
            case 0:
                MediaControllerImplBase.m1(mediaControllerImplBase, oldIsPlaying, playerSongChanged, reason, listener);
                return;
            default:
                MediaControllerImplBase.c0(mediaControllerImplBase, oldIsPlaying, playerSongChanged, reason, listener);
                return;
        }
    }
}
