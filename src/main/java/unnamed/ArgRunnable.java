/*
 * Packs a target object, an argument and a long time value into a Runnable, so one class can queue
 * any of six static callbacks. The variant byte picks the callback in run(). Each branch casts
 * target, and all but the last cast argument, to the types that callback takes, so the variant and
 * the objects must be set together. Two constructors fix the variant: 0 for the audio-sync event
 * and 1 for the Crashlytics call. The general constructor lets the caller choose.
 */
package unnamed;

import android.os.Messenger;

import androidx.media3.common.util.GlUtil;
import androidx.media3.effect.DebugViewShaderProgram;
import androidx.media3.effect.SeparableConvolutionShaderProgram;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.zenvaria.tv.ui.screens.player.audiosync.ArvioAudioSync;
import com.zenvaria.tv.ui.screens.player.preview.KeyframeWorkerService;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

public final class ArgRunnable implements Runnable {
    // Selects which callback run() forwards to
    public final byte variant;
    public final Object target;
    public final Object argument;
    public final long time;

    /**
     * Fixes variant 0, so run() hands these three values to ArvioAudioSync.runTimedEvent.
     */
    public ArgRunnable(long time, ArvioAudioSync arvioAudioSync, String message) {
        this.variant = (byte) 0;
        this.time = time;
        this.target = arvioAudioSync;
        this.argument = message;
    }

    /**
     * Target and argument must have the types the chosen branch casts to, or run() throws
     * ClassCastException when it executes.
     */
    public ArgRunnable(byte variant, long time, Object target, Object argument) {
        this.variant = variant;
        this.target = target;
        this.argument = argument;
        this.time = time;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                ArvioAudioSync.runTimedEvent(this.time, (ArvioAudioSync) this.target, (String) this.argument);
                return;
            case 1:
                CrashlyticsCore.e((CrashlyticsCore) this.target, this.time, (String) this.argument);
                return;
            case 2:
                DebugViewShaderProgram.a((DebugViewShaderProgram) this.target, (Exception) this.argument, this.time);
                return;
            case 3:
                KeyframeWorkerService.replyReadiness((KeyframeWorkerService) this.target, (Messenger) this.argument, this.time);
                return;
            case 4:
                SeparableConvolutionShaderProgram.a((SeparableConvolutionShaderProgram) this.target, (GlUtil.GlException) this.argument, this.time);
                return;
            // Every variant above 4, and any negative byte, lands here; argument is passed on
            // uncast.
            default:
                VideoRendererEventListener.EventDispatcher.j((VideoRendererEventListener.EventDispatcher) this.target, this.argument, this.time);
                return;
        }
    }

    /**
     * Fixes variant 1, so run() forwards to CrashlyticsCore.e with the time before the message.
     */
    public ArgRunnable(CrashlyticsCore crashlyticsCore, long time, String message) {
        this.variant = (byte) 1;
        this.target = crashlyticsCore;
        this.time = time;
        this.argument = message;
    }
}
