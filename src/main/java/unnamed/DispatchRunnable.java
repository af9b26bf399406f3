/*
 * Packs one of five deferred calls into a Runnable; kind picks the call, and run casts primary,
 * number and secondary to that call's argument types. Kinds 0 to 3 set a TextView typeface,
 * deliver a result with a Bundle, dispatch an Intent with a number, or post a notification through
 * the foreground service. Every other kind calls the cast session callbacks.
 */
package unnamed;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Runs one of several small deferred actions, chosen by {@link #kind}.
 */
public final class DispatchRunnable implements Runnable {
    public final byte kind;
    public final Object primary;
    public final int number;
    public final Object secondary;

    /**
     * Takes the Parcelable, such as a Bundle or Notification, as secondary; the other constructor
     * takes two plain objects in reverse order.
     */
    public DispatchRunnable(Object primary, int number, Parcelable secondary, byte kind) {
        this.kind = kind;
        this.primary = primary;
        this.number = number;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        int number = this.number;
        Object secondary = this.secondary;
        Object primary = this.primary;
        // A kind paired with the wrong argument types fails only here, with a ClassCastException.
        switch (this.kind) {
            case 0:
                ((TextView) secondary).setTypeface((Typeface) primary, number);
                return;
            case 1:
                ((ResultCallback) primary).onReceiveResult(number, (Bundle) secondary);
                return;
            case 2:
                ((IntentDispatcher) secondary).dispatch((Intent) primary, number);
                return;
            case 3:
                ((SystemForegroundService) primary).D.notify(number, (Notification) secondary);
                return;
            default:
                CastSessionCallbacks castSessionCallbacks = (CastSessionCallbacks) secondary;
                // Holding the callbacks' lock keeps this handle call from overlapping other code
                // that locks the same object.
                synchronized (castSessionCallbacks.lock) {
                    castSessionCallbacks.handle((CallbackTarget) primary, number);
                }
                return;
        }
    }

    public DispatchRunnable(Object secondary, Object primary, int number, byte kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
        this.number = number;
    }
}
