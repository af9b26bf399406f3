/*
 * Bundles two objects and two flags for two task interfaces, each constructor filling the fields
 * with the types one interface expects. Built from a legacy stub and a MediaItem, it serves as a
 * MediaSessionLegacyStub.SessionTask that calls c with the ControllerInfo given at run time; built
 * from a SessionPositionInfo and a ControllerInfo, it serves as a RemoteControllerTask that calls
 * MediaSessionImpl.p. In both, the flags go through in the same order, i then n.
 */
package androidx.media3.session;

import androidx.media3.common.MediaItem;

public final class f2 implements MediaSessionImpl.RemoteControllerTask, MediaSessionLegacyStub.SessionTask {

    // Either a MediaSessionLegacyStub or a SessionPositionInfo, depending on the constructor.
    public final Object x;

    // Either a MediaItem or a MediaSession.ControllerInfo, depending on the constructor.
    public final Object y;

    public final boolean i;

    public final boolean n;

    /**
     * Use only through run(ControllerInfo); the other run would cast the stub to
     * SessionPositionInfo and throw ClassCastException.
     */
    public f2(MediaSessionLegacyStub stub, MediaItem item, boolean firstFlag, boolean secondFlag) {
        this.x = stub;
        this.y = item;
        this.i = firstFlag;
        this.n = secondFlag;
    }

    /**
     * Parameter order differs from the other constructor, but i still receives the first boolean
     * and n the second.
     */
    public f2(SessionPositionInfo positionInfo, boolean firstFlag, boolean secondFlag, MediaSession.ControllerInfo controllerInfo) {
        this.x = positionInfo;
        this.i = firstFlag;
        this.n = secondFlag;
        this.y = controllerInfo;
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.p((SessionPositionInfo) this.x, this.i, this.n, (MediaSession.ControllerInfo) this.y, controllerCb, i);
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        MediaSessionLegacyStub.c((MediaSessionLegacyStub) this.x, (MediaItem) this.y, this.i, this.n, controllerInfo);
    }
}
