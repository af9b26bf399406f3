/*
 * Runnable whose two constructors fix the type byte, 0 for a MediaControllerImplLegacy job and 1
 * for a MediaSessionLegacyStub job, and reuse the same five fields for both argument lists. When
 * run, the fields are cast back and passed to MediaControllerImplLegacy.v or
 * MediaSessionLegacyStub.y.
 */
package androidx.media3.session;

import androidx.media3.session.legacy.MediaSessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class g1 implements Runnable {

    public final byte i;

    /**
     * The MediaControllerImplLegacy for type 0 or the MediaSessionLegacyStub for type 1.
     */
    public final Object x;

    /**
     * The AtomicInteger for type 0 or the SessionCommand for type 1.
     */
    public final Object y;

    public final Object D;

    public final Object E;

    /**
     * The int comes last in v's argument list but third in y's, between the command and the user
     * info.
     */
    public final int n;

    public g1(MediaControllerImplLegacy legacy, AtomicInteger counter, List list, ArrayList results, int arg) {
        this.i = 0;
        this.x = legacy;
        this.y = counter;
        this.D = list;
        this.E = results;
        this.n = arg;
    }

    /**
     * Stores userInfo in D and task in E, the order in which the type 1 branch casts them back.
     */
    public g1(MediaSessionLegacyStub stub, SessionCommand command, int arg, MediaSessionManager.RemoteUserInfo userInfo,
            MediaSessionLegacyStub.SessionTask task) {
        this.i = 1;
        this.x = stub;
        this.y = command;
        this.n = arg;
        this.D = userInfo;
        this.E = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.i) {
            case 0:
                MediaControllerImplLegacy.v((MediaControllerImplLegacy) this.x, (AtomicInteger) this.y, (List) this.D, (ArrayList) this.E, this.n);
                return;
            default:
                MediaSessionLegacyStub.y((MediaSessionLegacyStub) this.x, (SessionCommand) this.y, this.n, (MediaSessionManager.RemoteUserInfo) this.D, (MediaSessionLegacyStub.SessionTask) this.E);
                return;
        }
    }
}
