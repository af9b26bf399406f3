/*
 * SessionTask that binds a MediaSessionLegacyStub and a type byte, then, when run with a
 * ControllerInfo, calls one of eleven static MediaSessionLegacyStub methods with the stub and that
 * ControllerInfo. Every branch takes the same two arguments, so the byte alone decides the call.
 */
package androidx.media3.session;

public final class i2 implements MediaSessionLegacyStub.SessionTask {

    public final byte i;

    /**
     * Passed first to every target; the ControllerInfo comes from each call to run rather than
     * from construction, so one instance can serve many controllers.
     */
    public final MediaSessionLegacyStub n;

    public i2(MediaSessionLegacyStub stub, byte type) {
        this.i = type;
        this.n = stub;
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        switch (this.i) {
            case 0:
                MediaSessionLegacyStub.s(this.n, controllerInfo);
                return;
            case 1:
                MediaSessionLegacyStub.f(this.n, controllerInfo);
                return;
            case 2:
                MediaSessionLegacyStub.n(this.n, controllerInfo);
                return;
            case 3:
                MediaSessionLegacyStub.g(this.n, controllerInfo);
                return;
            case 4:
                MediaSessionLegacyStub.p(this.n, controllerInfo);
                return;
            case 5:
                MediaSessionLegacyStub.x(this.n, controllerInfo);
                return;
            case 6:
                MediaSessionLegacyStub.a(this.n, controllerInfo);
                return;
            case 7:
                MediaSessionLegacyStub.o(this.n, controllerInfo);
                return;
            case 8:
                MediaSessionLegacyStub.d(this.n, controllerInfo);
                return;
            case 9:
                MediaSessionLegacyStub.e(this.n, controllerInfo);
                return;
            // Type 10 and any other byte outside 0 to 9 call t.
            default:
                MediaSessionLegacyStub.t(this.n, controllerInfo);
                return;
        }
    }
}
