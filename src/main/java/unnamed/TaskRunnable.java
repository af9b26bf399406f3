/*
 * Wraps one deferred action as a Runnable: kind selects what run does with the single captured
 * source object, and each branch casts source to the type it needs. Most branches forward to a
 * release, quit, invalidate or library helper. Kind 15 drives a pause and stop step on a lifecycle
 * registry, and unlisted kinds post further work through a dispatcher. Beyond its two final
 * fields, the class keeps no state.
 */
package unnamed;

import android.os.HandlerThread;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.compose.material.ripple.RippleHostView;
import androidx.compose.ui.text.input.TextInputServiceAndroid;
import androidx.media3.effect.MultipleInputVideoGraph;
import androidx.media3.exoplayer.MetadataRetrieverInternal;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;
import androidx.media3.exoplayer.video.PlaybackVideoGraphWrapper;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSessionService;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;

import com.zenvaria.tv.MainActivity;
import com.zenvaria.tv.music.MusicAudioCache;
import com.zenvaria.tv.ui.screens.player.preview.KeyframeWorkerService;
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSpeechPipeline;
import com.discord.org.webrtc.ScreenCapturerAndroid;
import com.discord.org.webrtc.VideoFileRenderer;
import com.discord.org.webrtc.VideoFrame;
import com.discord.socialsdk.NativeCalls;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import java.util.concurrent.CountDownLatch;

public final class TaskRunnable implements Runnable {
    /**
     * Chooses the branch in run; values 0 to 24 have cases and every other value takes the default
     * branch.
     */
    public final byte kind;
    /**
     * Cast differently for each kind, so a source of the wrong type throws ClassCastException when
     * run executes, not when the object is built.
     */
    public final Object source;

    public TaskRunnable(byte kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void run() {
        final byte kind = this.kind;
        final Object source = this.source;
        switch (kind) {
            // Unlisted kinds treat source as a DispatchHost and give its dispatcher a new
            // DispatchTask built with byte 9 and the same source, so the real work happens later
            // on that dispatcher.
            default: {
                ((DispatchHost)source).dispatcher.execute(new DispatchTask((byte)9, source));
                break;
            }
            case 24: {
                VideoFileRenderer.c((VideoFileRenderer)source);
                break;
            }
            case 23: {
                UserMetadata.a((UserMetadata)source);
                break;
            }
            case 22: {
                TextInputServiceAndroid.a((TextInputServiceAndroid)source);
                break;
            }
            // Releases waiting threads once the latch count reaches zero.
            case 21: {
                ((CountDownLatch)source).countDown();
                break;
            }
            case 20: {
                SphericalGLSurfaceView.a((SphericalGLSurfaceView)source);
                break;
            }
            case 19: {
                final View view = (View)source;
                // Looks up the input method service through the view's own context and asks it to
                // show the keyboard with no flags.
                final InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService("input_method");
                final View view2 = view;
                inputMethodManager.showSoftInput(view2, 0);
                break;
            }
            // Stops the thread's looper; messages still queued are discarded.
            case 18: {
                ((HandlerThread)source).quit();
                break;
            }
            case 17: {
                ((ScreenCapturerAndroid)source).updateVirtualDisplay();
                break;
            }
            case 16: {
                RippleHostView.a((RippleHostView)source);
                break;
            }
            case 15: {
                // Pause is sent before stop, and stop needs paused to be true, so when activeCount
                // and startedCount are both 0 the registry gets ON_PAUSE and then ON_STOP in a
                // single run.
                final LifecycleEventRegistry lifecycleRegistry = ((PauseStopObserver)source).lifecycleRegistry;
                if (((PauseStopObserver)source).activeCount == 0) {
                    ((PauseStopObserver)source).paused = true;
                    lifecycleRegistry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                // With activeCount 1 and startedCount 0, stop is sent only if an earlier run
                // already set paused; otherwise this run sends nothing.
                if (((PauseStopObserver)source).startedCount == 0 && ((PauseStopObserver)source).paused) {
                    // stopped is set only after handleEvent returns, so code run during that event
                    // still sees the earlier value.
                    lifecycleRegistry.handleEvent(LifecycleEvent.ON_STOP);
                    ((PauseStopObserver)source).stopped = true;
                }
                break;
            }
            case 14: {
                PreCacheHelper.a((PreCacheHelper)source);
                break;
            }
            case 13: {
                ((PlayerView)source).invalidate();
                break;
            }
            case 12: {
                PlayerControlView.b((PlayerControlView)source);
                break;
            }
            case 11: {
                PlaybackVideoGraphWrapper.b((PlaybackVideoGraphWrapper)source);
                break;
            }
            case 10: {
                // Here source is a String, passed as-is to NativeCalls.f.
                NativeCalls.f((String)source);
                break;
            }
            case 9: {
                MusicAudioCache.SongDownloader.startDownload((MusicAudioCache.SongDownloader)source);
                break;
            }
            case 8: {
                MultipleInputVideoGraph.c((MultipleInputVideoGraph)source);
                break;
            }
            case 7: {
                MetadataRetrieverInternal.d((MetadataRetrieverInternal)source);
                break;
            }
            case 6: {
                MediaSessionService.b((MediaSessionService)source);
                break;
            }
            case 5: {
                ((IndexHolder)source).index = -1;
                break;
            }
            case 4: {
                ((MediaController)source).release();
                break;
            }
            case 3: {
                MainActivity.runPendingTask((MainActivity)source);
                break;
            }
            case 2: {
                LiveSpeechPipeline.loadVadWeights((LiveSpeechPipeline)source);
                break;
            }
            case 1: {
                KeyframeWorkerService.closeNativeIfReady((KeyframeWorkerService)source);
                break;
            }
            case 0: {
                ((VideoFrame.I420Buffer)source).release();
                break;
            }
        }
    }
}
