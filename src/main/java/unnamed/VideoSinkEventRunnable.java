/*
 * Delivers one of three VideoSink listener callbacks as a Runnable, so the call can run later on
 * whatever thread executes it.
 */
package unnamed;

import androidx.media3.exoplayer.video.VideoSink;

public final class VideoSinkEventRunnable implements Runnable {
    public final byte kind;
    public final VideoSink.Listener listener;

    public VideoSinkEventRunnable(VideoSink.Listener listener, byte b) {
        kind = b;
        this.listener = listener;
    }

    @Override
    public final void run() {
        byte b = kind;
        VideoSink.Listener obj = listener;
        switch (b) {
            // 0 reports a dropped frame, 1 the first rendered frame, and any other value a frame
            // ready for rendering.
            case 0:
                obj.onFrameDropped();
                return;
            case 1:
                obj.onFirstFrameRendered();
                return;
            default:
                obj.onFrameAvailableForRendering();
                return;
        }
    }
}
