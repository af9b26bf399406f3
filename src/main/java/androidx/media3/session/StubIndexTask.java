/*
 * Binds a MediaSessionStub and an index for two player-task shapes: one that also receives a media
 * item list, and one that receives only the player and controller. Each shape reads kind
 * separately. With a list, kind 1 picks k0, 2 picks M0 and others U0. Without a list, kind 0 picks
 * m0 and others k1. So kind 0 in the list path lands on U0.
 */
package androidx.media3.session;

import java.util.List;

public final class StubIndexTask implements MediaSessionStub.ControllerPlayerTask, MediaSessionStub.MediaItemPlayerTask {
    public final byte kind;
    public final MediaSessionStub stub;
    public final int index;

    public StubIndexTask(MediaSessionStub mediaSessionStub, int index, byte kind) {
        this.kind = kind;
        this.stub = mediaSessionStub;
        this.index = index;
    }

    @Override // androidx.media3.session.MediaSessionStub.MediaItemPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo, List list) {
        // Locals mirror the fields; every branch passes stub, index, player, controller and list
        // in that order.
        byte kind = this.kind;
        int index = this.index;
        MediaSessionStub mediaSessionStub = this.stub;
        switch (kind) {
            case 1:
                MediaSessionStub.k0(mediaSessionStub, index, playerWrapper, controllerInfo, list);
                return;
            case 2:
                MediaSessionStub.M0(mediaSessionStub, index, playerWrapper, controllerInfo, list);
                return;
            default:
                MediaSessionStub.U0(mediaSessionStub, index, playerWrapper, controllerInfo, list);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionStub.ControllerPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo) {
        byte kind = this.kind;
        int index = this.index;
        MediaSessionStub mediaSessionStub = this.stub;
        // Only kind 0 reaches m0 here; kinds 1 and 2 both fall to k1.
        switch (kind) {
            case 0:
                MediaSessionStub.m0(mediaSessionStub, index, playerWrapper, controllerInfo);
                return;
            default:
                MediaSessionStub.k1(mediaSessionStub, index, playerWrapper, controllerInfo);
                return;
        }
    }
}
