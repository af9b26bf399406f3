/*
 * Runnable that passes a DecoderCounters to one of two static methods of an audio renderer event
 * dispatcher, chosen by a type byte fixed at construction, so the call runs on whichever thread
 * executes the runnable.
 */
package unnamed;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;

public final class DecoderCountersDispatcher implements Runnable {
    public final DecoderCounters counters;
    public final AudioRendererEventListener.EventDispatcher dispatcher;
    public final byte type;

    public DecoderCountersDispatcher(AudioRendererEventListener.EventDispatcher dispatcher, DecoderCounters counters, byte type) {
        this.type = type;
        this.dispatcher = dispatcher;
        this.counters = counters;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.type;
        DecoderCounters decoderCounters = this.counters;
        AudioRendererEventListener.EventDispatcher eventDispatcher = this.dispatcher;
        // Only type 0 reaches c; every other value goes to d, not just 1.
        switch (b) {
            case 0:
                AudioRendererEventListener.EventDispatcher.c(eventDispatcher, decoderCounters);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.d(eventDispatcher, decoderCounters);
                return;
        }
    }
}
