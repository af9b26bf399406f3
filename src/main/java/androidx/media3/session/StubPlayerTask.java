/*
 * Binds a MediaSessionStub with two ints for two player-task shapes and has no selector. The list
 * form always calls n1 and the list-free form always calls V0. Both pass index before position,
 * then the player and controller, with the list last where present.
 */
package androidx.media3.session;

import java.util.List;

public final class StubPlayerTask implements MediaSessionStub.ControllerPlayerTask, MediaSessionStub.MediaItemPlayerTask {
    public final MediaSessionStub stub;
    public final int index;
    public final int position;

    public StubPlayerTask(MediaSessionStub mediaSessionStub, int index, int position) {
        this.stub = mediaSessionStub;
        this.index = index;
        this.position = position;
    }

    @Override // androidx.media3.session.MediaSessionStub.MediaItemPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo, List list) {
        MediaSessionStub.n1(this.stub, this.index, this.position, playerWrapper, controllerInfo, list);
    }

    @Override // androidx.media3.session.MediaSessionStub.ControllerPlayerTask
    public final void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo) {
        MediaSessionStub.V0(this.stub, this.index, this.position, playerWrapper, controllerInfo);
    }
}
