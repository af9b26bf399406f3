/*
 * Holds an int and two untyped objects and implements five callback interfaces, each of which
 * casts the objects to different types. The method called decides their meaning: notification
 * manager and session, controller and item list, session command and bundle, two position infos,
 * or legacy stub and media description. The int is forwarded on every path. Only the path that
 * matches the objects supplied at construction runs without a ClassCastException.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaDescriptionCompat;

import java.util.List;

public final class MultiPurposeTask implements MediaControllerImplBase.RemoteSessionTask, MediaControllerStub.ControllerTask, MediaNotification.Provider.Callback, MediaSessionImpl.RemoteControllerTask, MediaSessionLegacyStub.SessionTask {
    public final int intValue;
    public final Object firstObject;
    public final Object secondObject;

    /**
     * Typed constructor for the controller-task path, which reads firstObject as a SessionCommand
     * and secondObject as a Bundle.
     */
    public MultiPurposeTask(int i, SessionCommand sessionCommand, Bundle bundle) {
        this.intValue = i;
        this.firstObject = sessionCommand;
        this.secondObject = bundle;
    }

    /**
     * The two generic constructors differ only in where the int sits; both store first and second
     * the same way, so either serves any path.
     */
    public MultiPurposeTask(Object first, int i, Object second) {
        this.firstObject = first;
        this.intValue = i;
        this.secondObject = second;
    }

    public MultiPurposeTask(Object first, Object second, int i) {
        this.firstObject = first;
        this.secondObject = second;
        this.intValue = i;
    }

    @Override // androidx.media3.session.MediaNotification.Provider.Callback
    public final void onNotificationChanged(MediaNotification mediaNotification) {
        MediaNotificationManager mediaNotificationManager = (MediaNotificationManager) this.firstObject;
        MediaSession mediaSession = (MediaSession) this.secondObject;
        // The int is passed between the manager and the session, following the helper's parameter
        // order.
        MediaNotificationManager.d(mediaNotificationManager, this.intValue, mediaSession, mediaNotification);
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        MediaControllerImplBase mediaControllerImplBase = (MediaControllerImplBase) this.firstObject;
        List list = (List) this.secondObject;
        MediaControllerImplBase.M0(mediaControllerImplBase, this.intValue, list, iMediaSession, i);
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        SessionCommand sessionCommand = (SessionCommand) this.firstObject;
        Bundle bundle = (Bundle) this.secondObject;
        MediaControllerStub.j0(this.intValue, sessionCommand, bundle, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        // Both objects must be Player.PositionInfo; the first is passed ahead of the second.
        MediaSessionImpl.PlayerListener.m((Player.PositionInfo) this.firstObject, (Player.PositionInfo) this.secondObject, this.intValue, controllerCb, i);
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        MediaSessionLegacyStub.q((MediaSessionLegacyStub) this.firstObject, (MediaDescriptionCompat) this.secondObject, this.intValue, controllerInfo);
    }
}
