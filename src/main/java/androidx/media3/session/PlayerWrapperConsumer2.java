/*
 * Consumer that runs one fixed operation with no arguments on the PlayerWrapper it receives,
 * selected by kind from fifteen cases. Kinds 0 to 13 each map to a distinct action such as mute,
 * pause, a seek, stop, unmute or prepare, three of them through MediaSessionStub helpers. Every
 * other kind clears the media items.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class PlayerWrapperConsumer2 implements Consumer {
    public final byte kind;

    public PlayerWrapperConsumer2(byte kind) {
        this.kind = kind;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // An unlisted kind does not throw; it falls into the default and clears the media items.
        switch (this.kind) {
            case 0:
                ((PlayerWrapper) obj).mute();
                return;
            case 1:
                ((PlayerWrapper) obj).pause();
                return;
            case 2:
                ((PlayerWrapper) obj).seekToNextMediaItem();
                return;
            case 3:
                MediaSessionStub.q0((PlayerWrapper) obj);
                return;
            case 4:
                ((PlayerWrapper) obj).seekBack();
                return;
            case 5:
                ((PlayerWrapper) obj).seekToPrevious();
                return;
            case 6:
                ((PlayerWrapper) obj).seekToPreviousMediaItem();
                return;
            case 7:
                ((PlayerWrapper) obj).seekForward();
                return;
            case 8:
                ((PlayerWrapper) obj).seekToNext();
                return;
            case 9:
                MediaSessionStub.s1((PlayerWrapper) obj);
                return;
            case 10:
                MediaSessionStub.i1((PlayerWrapper) obj);
                return;
            case 11:
                ((PlayerWrapper) obj).stop();
                return;
            case 12:
                ((PlayerWrapper) obj).unmute();
                return;
            case 13:
                ((PlayerWrapper) obj).prepare();
                return;
            // Reached by kind 14 and by any value outside 0 to 13.
            default:
                ((PlayerWrapper) obj).clearMediaItems();
                return;
        }
    }
}
