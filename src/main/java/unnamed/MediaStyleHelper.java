/*
 * A single static helper that may change the style passed in and returns that same object, never a
 * new one.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;

/** Sets remote playback info on a media style when enabled. */
public abstract class MediaStyleHelper {

    public static Notification.MediaStyle applyRemotePlayback(
            Notification.MediaStyle style, CharSequence deviceName, int iconRes, PendingIntent volumeHintPi,
            Boolean remotePlaybackEnabled) {
        // Unboxing the Boolean means a null flag throws NullPointerException; false leaves the
        // style untouched.
        if (remotePlaybackEnabled) {
            style.setRemotePlaybackInfo(deviceName, iconRes, volumeHintPi);
        }
        return style;
    }
}
