/*
 * Holds a controller and two ints, then passes them to one of three static MediaControllerImplBase
 * methods together with the session binder and sequence number supplied at run time. classId picks
 * the method. The two ints keep the order they were given to the constructor.
 */
package androidx.media3.session;

public final class ControllerRemoteTask implements MediaControllerImplBase.RemoteSessionTask {
    // Selects which call run() makes.
    public final byte classId;
    public final MediaControllerImplBase controllerImpl;
    public final int firstValue;
    public final int secondValue;

    public ControllerRemoteTask(
            MediaControllerImplBase mediaControllerImplBase, int i, int i2, byte classId) {
        this.classId = classId;
        this.controllerImpl = mediaControllerImplBase;
        this.firstValue = i;
        this.secondValue = i2;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        // 0 selects D0 and 1 selects u0; any other value reaches z0, so an unexpected classId
        // still makes a call instead of failing.
        switch (this.classId) {
            case 0:
                MediaControllerImplBase.D0(this.controllerImpl, this.firstValue, this.secondValue, iMediaSession, i);
                return;
            case 1:
                MediaControllerImplBase.u0(this.controllerImpl, this.firstValue, this.secondValue, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.z0(this.controllerImpl, this.firstValue, this.secondValue, iMediaSession, i);
                return;
        }
    }
}
