/*
 * Carries a controller, an index and a MediaItem into one of two MediaControllerImplBase helpers
 * when run against a remote IMediaSession. Kind 0 selects p1; every other kind selects a, so an
 * unexpected value quietly takes the default branch.
 */
package androidx.media3.session;

import androidx.media3.common.MediaItem;

public final class BaseItemTask implements MediaControllerImplBase.RemoteSessionTask {
    public final byte kind;
    public final MediaControllerImplBase controller;
    public final MediaItem mediaItem;
    public final int index;

    public BaseItemTask(MediaControllerImplBase mediaControllerImplBase, int index, MediaItem mediaItem, byte kind) {
        this.kind = kind;
        this.controller = mediaControllerImplBase;
        this.index = index;
        this.mediaItem = mediaItem;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        // Fields are copied into locals before dispatch. Both branches pass them in the same
        // order: controller, index, item, then the session and the int.
        byte kind = this.kind;
        MediaItem mediaItem = this.mediaItem;
        int index = this.index;
        MediaControllerImplBase mediaControllerImplBase = this.controller;
        switch (kind) {
            case 0:
                MediaControllerImplBase.p1(mediaControllerImplBase, index, mediaItem, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.a(mediaControllerImplBase, index, mediaItem, iMediaSession, i);
                return;
        }
    }
}
