/*
 * RemoteSessionTask that sends a stored MediaItem and its controller to MediaControllerImplBase.c1
 * for type 0 or to d0 for any other type, along with the IMediaSession and int supplied to run.
 * Both branches pass the arguments in the same order, so the byte alone selects the call.
 */
package androidx.media3.session;

import androidx.media3.common.MediaItem;

public final class i0 implements MediaControllerImplBase.RemoteSessionTask {

    public final byte i;

    public final MediaControllerImplBase n;

    public final MediaItem x;

    public i0(MediaControllerImplBase controller, MediaItem item, byte type) {
        this.i = type;
        this.n = controller;
        this.x = item;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.i) {
            case 0:
                MediaControllerImplBase.c1(this.n, this.x, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.d0(this.n, this.x, iMediaSession, i);
                return;
        }
    }
}
