/*
 * Matches the display refresh rate to video content and later undoes it. matchFrameRateAndWait
 * chooses a mode at the current physical resolution whose refresh rate is a whole multiple of the
 * frame rate. It records the window's prior preferredDisplayModeId per activity, sets the new one
 * on the main thread, then suspends until the display reports the mode or the timeout passes.
 * restoreOriginalMode puts that record back and forgets it, without switching threads itself. The
 * WeakHashMap lets an activity's entry go once the activity is no longer referenced elsewhere.
 */
package com.zenvaria.tv.util

import android.app.Activity
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Frame-rate matching for playback: asks the display for the mode of the current resolution whose
 * refresh rate is a whole multiple of the content frame rate, and puts the window's earlier mode
 * preference back when playback ends.
 */
object FrameRateUtils {
    /** How long a requested display mode switch is waited for. */
    private const val MODE_SWITCH_TIMEOUT_MS = 5_000L

    /** Largest relative gap between a refresh rate and a multiple of the frame rate that matches. */
    private const val RATE_TOLERANCE = 0.0005f

    /** The window's mode preference before playback changed it, per activity. */
    private val originalModeIds = WeakHashMap<Activity, Int>()

    /**
     * Switches the display to a mode matching [frameRate] and waits for it to take effect. True
     * when the display runs a matching mode (already or after the switch); false when none of its
     * modes matches or the switch did not happen in time.
     */
    suspend fun matchFrameRateAndWait(activity: Activity, frameRate: Float): Boolean {
        // Written as !(x > 0) so that NaN, zero and negative rates all return false.
        if (!(frameRate > 0f)) return false
        val display = withContext(Dispatchers.Main) { activity.windowManager.defaultDisplay } ?: return false
        val current = display.mode
        // Already matching, e.g. 30 fps on a 60 Hz display: nothing is changed or recorded.
        if (matchesRate(current.refreshRate, frameRate)) return true
        val target = display.supportedModes
            .filter {
                it.physicalWidth == current.physicalWidth &&
                    it.physicalHeight == current.physicalHeight &&
                    matchesRate(it.refreshRate, frameRate)
            }
            // The lowest matching rate, e.g. 24 Hz before 48 Hz for 24 fps content.
            .minByOrNull { it.refreshRate }
            ?: return false
        withContext(Dispatchers.Main) {
            val window = activity.window
            val params = window.attributes
            // Only the first change is remembered, so a later match still restores the mode the
            // user had before playback.
            if (!originalModeIds.containsKey(activity)) originalModeIds[activity] = params.preferredDisplayModeId
            // Setting the attributes back is what hands the changed preference to the window
            // manager.
            params.preferredDisplayModeId = target.modeId
            window.attributes = params
        }
        // Awaited outside the main-thread block, so the main thread is not held during the wait.
        return awaitMode(activity, display.displayId, target.modeId)
    }

    /** Restores the window's display mode preference from before [matchFrameRateAndWait]. */
    fun restoreOriginalMode(activity: Activity) {
        // Without a record there is nothing to restore, so a second call does nothing.
        val original = originalModeIds.remove(activity) ?: return
        val window = activity.window ?: return
        val params = window.attributes
        params.preferredDisplayModeId = original
        window.attributes = params
    }

    /** Whether [refreshRate] is a whole multiple (1x, 2x ...) of [frameRate]. */
    private fun matchesRate(refreshRate: Float, frameRate: Float): Boolean {
        // E.g. 23.976 fps: a 23.976 Hz mode gives ratio 1 and matches. 59.94 Hz gives 2.5, which
        // rounds to 3 and misses by 0.5 against a tolerance of 0.0015. The tolerance grows with
        // the multiple.
        val ratio = refreshRate / frameRate
        val multiple = ratio.roundToInt()
        // multiple >= 1 rejects refresh rates below half the frame rate, which round to 0.
        return multiple >= 1 && abs(ratio - multiple) <= RATE_TOLERANCE * multiple
    }

    private suspend fun awaitMode(activity: Activity, displayId: Int, modeId: Int): Boolean {
        val manager = activity.getSystemService(DisplayManager::class.java) ?: return false
        // Fetches the display from the manager on each call, so the latest mode is read.
        fun isActive(): Boolean = manager.getDisplay(displayId)?.mode?.modeId == modeId
        // On timeout the block is cancelled, invokeOnCancellation unregisters the listener, and
        // the null result becomes false.
        return withTimeoutOrNull(MODE_SWITCH_TIMEOUT_MS) {
            suspendCancellableCoroutine { continuation ->
                val resumed = AtomicBoolean(false)
                val listener = object : DisplayManager.DisplayListener {
                    override fun onDisplayAdded(id: Int) = Unit

                    override fun onDisplayRemoved(id: Int) = Unit

                    override fun onDisplayChanged(id: Int) {
                        if (id == displayId && isActive()) {
                            // The listener removes itself on the first matching change.
                            manager.unregisterDisplayListener(this)
                            if (resumed.compareAndSet(false, true)) continuation.resume(true)
                        }
                    }
                }
                // Callbacks arrive on the main looper.
                manager.registerDisplayListener(listener, Handler(Looper.getMainLooper()))
                continuation.invokeOnCancellation { manager.unregisterDisplayListener(listener) }
                // The switch may already have happened before the listener was registered.
                if (isActive()) {
                    manager.unregisterDisplayListener(listener)
                    if (resumed.compareAndSet(false, true)) continuation.resume(true)
                }
            }
        } ?: false
    }
}
