/*
 * Runs the app as a command-line harness outside the test suite. StartApp.main turns its arguments
 * and options into system properties, runs StartRun or StartProbeRun through JUnitCore, and exits
 * with 1 on any failure. StartRun.start picks TV or phone qualifiers and features, pauses the
 * Choreographer, posts a self-reposting traversal callback, and starts the launcher activity. It
 * then binds the declared services and turns each step into key or touch events, settling the
 * clock before every screenshot. StartTmdbHost shadows AppModule so the TMDB Retrofit API can use
 * another base URL.
 */
package com.zenvaria.tv

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.media3.session.MediaSessionService
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.music.MusicPlaybackService
import com.zenvaria.tv.ui.screens.player.preview.KeyframeWorkerService
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess
import okhttp3.OkHttpClient
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowUiAutomation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The start: runs the app's launcher activity (MainActivity, with the real Application, Hilt graph,
 * manifest and resources) under Robolectric, sends it the steps given on the command line, and writes a
 * PNG of the screen before the first step and after each one, to target/start/NN-step.png.
 *
 * Steps, separated by spaces or commas: `up` `down` `left` `right` (D-pad), `enter` (the remote's OK,
 * DPAD_CENTER), `back`, `key:NAME` (any KeyEvent code, e.g. `key:ENTER`, `key:MENU`), `text:VALUE` (types VALUE
 * into the focused field, key by key as a keyboard does; VALUE holds no space or comma), `tap:X:Y` (a touch at
 * pixel X,Y of the screen), `swipe:X1:Y1:X2:Y2` (a finger drawn from one pixel to the other, as a touch scroll) and
 * `wait:MS` (lets MS milliseconds pass). Every step ends in frames: Robolectric's frame clock is paused from
 * before the activity starts, so frames come only as the clock moves on, and each frame lays the Compose screens
 * out in its own traversal step, after its recomposition, as a device does while it draws the frame (a window
 * here never draws). So an effect that waits a frame and then asks for focus finds what that frame placed, and a
 * focus scroll or an animation ends as on a device.
 *
 * Run from the project root: `mvn -B process-test-classes exec:exec -Dsteps="down down enter back"`, with
 * `-Ddevice=phone` for a phone screen instead of a 1080p TV. `-Dstart.probe=true` runs the harness on
 * [StartProbeActivity] instead, with no app code. The property `start.tmdb` (`-Dtmdb=BASE_URL` with the start
 * command, e.g. `http://127.0.0.1:8080/3/`) hands AppModule that base URL for TMDB's API in place of TMDB's host
 * (see [StartTmdbHost]).
 */
object StartApp {
    /**
     * These are the system property names the harness reads. main writes STEPS itself whenever it
     * is given arguments.
     */
    const val STEPS = "start.steps"
    const val DEVICE = "start.device"
    const val OUT = "start.out"
    const val PROBE = "start.probe"
    const val TMDB = "start.tmdb"

    @JvmStatic
    fun main(args: Array<String>) {
        // Arguments replace the steps property and are joined with spaces, so start splits them
        // back into separate steps.
        if (args.isNotEmpty()) System.setProperty(STEPS, args.joinToString(" "))
        // A missing property reads as false, so the probe runs only when the property is true, in
        // any letter case.
        val run = if (System.getProperty(PROBE).toBoolean()) StartProbeRun::class.java else StartRun::class.java
        val result = JUnitCore().run(run)
        result.failures.forEach { failure ->
            System.err.println("start failed: ${failure.message}")
            System.err.println(failure.trace)
        }
        // The process exit code is 0 only when every run succeeded.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Drives the launcher activity through the steps; run by [StartApp], not by the test suite. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartRun.TV, shadows = [StartTmdbHost::class])
open class StartRun {
    /**
     * A frame's traversal step: lays out every Compose root on screen (the activity's window, dialogs and popups),
     * as a device's draw does, then comes again in the next frame.
     */
    private val layout = object : Runnable {
        override fun run() {
            // Flattens every window's view tree and keeps the Compose roots still attached, then
            // measures and lays each one out. A Choreographer callback runs once, so the repost on
            // the next line keeps this in every later frame.
            WindowManagerGlobal.getInstance().windowViews.flatMap(::views).filterIsInstance<ViewRootForTest>()
                .filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
            Choreographer.getInstance().postCallback(Choreographer.CALLBACK_TRAVERSAL, this, null)
        }
    }

    /** The activity to start: the manifest's launcher activity. */
    protected open fun launcherActivity(): Class<out Activity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // Uses the first activity in the app's package that answers MAIN with the LAUNCHER
        // category. The run fails if there is none.
        val info = context.packageManager.queryIntentActivities(intent, 0).firstOrNull()?.activityInfo
            ?: error("the manifest names no launcher activity")
        @Suppress("UNCHECKED_CAST")
        return Class.forName(info.name) as Class<out Activity>
    }

    /** Does the platform's part of the app's binds to its declared services, each bound with the intent the app uses. */
    protected open fun bindServices() {
        // The music service is bound with the MediaSessionService interface action as its intent
        // action.
        bindDeclaredService(MusicPlaybackService::class.java, MediaSessionService.SERVICE_INTERFACE)
        bindDeclaredService(KeyframeWorkerService::class.java)
    }

    @Test
    fun start() {
        // Any value but phone, including a blank or missing property, means a TV.
        val tv = System.getProperty(StartApp.DEVICE, "tv").ifBlank { "tv" } != "phone"
        // The phone qualifiers replace the TV ones from @Config only here, after the Application
        // has already started under them.
        if (!tv) RuntimeEnvironment.setQualifiers(PHONE)
        val context = RuntimeEnvironment.getApplication()
        if (tv) {
            // Leanback and television are turned on and touchscreen off, so code that checks these
            // features sees a TV.
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TELEVISION, true)
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        }
        val out = File(System.getProperty(StartApp.OUT, "target/start").ifBlank { "target/start" })
        out.mkdirs()
        // Old PNGs are deleted so the folder holds only this run's shots, numbered from 00.
        out.listFiles { f -> f.name.endsWith(".png") }?.forEach { it.delete() }

        val activityClass = launcherActivity()
        // A TV launch carries the leanback launcher category, as a TV home screen sends it; a
        // phone launch carries the plain launcher category.
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(if (tv) Intent.CATEGORY_LEANBACK_LAUNCHER else Intent.CATEGORY_LAUNCHER)
            .setClassName(context, activityClass.name)
        // A TV has no touchscreen: it starts out of touch mode, so views and Compose can take D-pad focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(!tv)
        // Frames come as the clock moves on (see settle), each with its layout; unpaused, each frame asked for comes
        // at once, before anything lays out what the last one composed.
        ShadowChoreographer.setPaused(true)
        // The traversal callback is posted once here and reposts itself in every frame after.
        Choreographer.getInstance().postCallback(Choreographer.CALLBACK_TRAVERSAL, layout, null)
        // Started, resumed and visible; window focus once a frame has attached the window, as the launcher leaves it.
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        // Gives at most 50 frames of 20 ms, one second of clock, for the decor view to attach. The
        // check below fails the run if it never does.
        repeat(50) { if (!controller.get().window.decorView.isAttachedToWindow) frame() }
        check(controller.get().window.decorView.isAttachedToWindow) { "no frame attached the activity's window" }
        // Window focus is delivered only after the window is attached, as a launcher leaves it.
        controller.windowFocusChanged(true)
        // Before any step, so before the app binds; bound before the activity starts, the music service kept the
        // frames from attaching its window.
        bindServices()
        // Two seconds is 100 rounds of settle before the first screenshot.
        settle(2_000)
        shot(controller.get(), File(out, "00-start.png"))

        // Steps are split on spaces and commas, and blanks are dropped, so doubled separators add
        // no step.
        val steps = System.getProperty(StartApp.STEPS, "").split(' ', ',').filter { it.isNotBlank() }
        steps.forEachIndexed { index, step ->
            perform(step)
            // A wait step has already let its time pass. settle(0) still runs one round, since
            // settle always runs at least one.
            settle(if (step.startsWith("wait:")) 0 else 1_000)
            if (controller.get().isFinishing) println("start: the activity is finishing")
            // The name is the step number as two digits, plus the step with each run of other
            // characters turned into one underscore, cut to 60 characters. For example, step 3
            // key:MENU is written as 03-key_MENU.png.
            shot(controller.get(), File(out, "%02d-%s.png".format(index + 1, step.replace(Regex("[^A-Za-z0-9.-]+"), "_").take(60))))
        }
    }

    private fun perform(step: String) {
        val parts = step.lowercase().split(':')
        // Steps are matched in lower case. The key name is taken from the step as given and
        // upper-cased; text keeps its case. A text step maps its characters through the virtual
        // keyboard to the key events a keyboard sends, fails if they cannot be typed, restamps
        // each event to now, and injects it with a frame after it. A wait step without a number
        // waits 1000 ms.
        when (parts[0]) {
            "up" -> key(KeyEvent.KEYCODE_DPAD_UP)
            "down" -> key(KeyEvent.KEYCODE_DPAD_DOWN)
            "left" -> key(KeyEvent.KEYCODE_DPAD_LEFT)
            "right" -> key(KeyEvent.KEYCODE_DPAD_RIGHT)
            "enter", "ok", "center" -> key(KeyEvent.KEYCODE_DPAD_CENTER)
            "back" -> key(KeyEvent.KEYCODE_BACK)
            "key" -> {
                // key:page_down becomes KEYCODE_PAGE_DOWN. An unknown name gives KEYCODE_UNKNOWN,
                // and the require fails.
                val code = KeyEvent.keyCodeFromString("KEYCODE_" + step.substringAfter(':').uppercase())
                require(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key in step $step" }
                key(code)
            }
            "text" -> requireNotNull(KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(step.substringAfter(':').toCharArray())) {
                "no keyboard keys type $step"
            }.forEach { event -> inject(KeyEvent.changeTimeRepeat(event, SystemClock.uptimeMillis(), 0)) }
            "tap" -> {
                require(parts.size == 3) { "a touch is tap:X:Y, not $step" }
                tap(parts[1].toFloat(), parts[2].toFloat())
            }
            "swipe" -> {
                require(parts.size == 5) { "a swipe is swipe:X1:Y1:X2:Y2, not $step" }
                swipe(parts[1].toFloat(), parts[2].toFloat(), parts[3].toFloat(), parts[4].toFloat())
            }
            "wait" -> settle(parts.getOrNull(1)?.toLong() ?: 1_000)
            else -> error("unknown step $step (up down left right enter back key:NAME text:VALUE tap:X:Y swipe:X1:Y1:X2:Y2 wait:MS)")
        }
        println("start: $step")
    }

    /**
     * Down and up share one down time and come from the D-pad source with device id -1, so they
     * arrive as a remote's press.
     */
    private fun key(code: Int) {
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            inject(KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
        }
    }

    /** Sends [event] to the focused window, then gives a frame. */
    private fun inject(event: KeyEvent) {
        // As on a device: a key leaves touch mode, a touch enters it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        ShadowUiAutomation.injectInputEvent(event)
        frame()
    }

    private fun tap(x: Float, y: Float) {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true)
        val down = SystemClock.uptimeMillis()
        // A tap is a down and an up at the same pixel.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            ShadowUiAutomation.injectInputEvent(event)
            event.recycle()
            // 50 ms of clock between down and up keeps the touch a short tap.
            frame(50)
        }
    }

    /** A touch down at (x1, y1), ten moves to (x2, y2) a frame apart, and up there. */
    private fun swipe(x1: Float, y1: Float, x2: Float, y2: Float) {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true)
        val down = SystemClock.uptimeMillis()
        // Sends twelve events. Event 0 is the down and event 11 the up; events 1 to 10 are moves
        // at fraction (i-1)/10. For example, going from x 0 to x 100 gives a down at 0, moves at
        // 0, 10 and so on up to 90, and the up at 100, since the fraction is clamped to 1.
        for (i in 0..11) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val f = (i - 1).coerceIn(0, 10) / 10f
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0)
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            ShadowUiAutomation.injectInputEvent(event)
            event.recycle()
            frame()
        }
    }

    /**
     * Lets [millis] of app time pass in steps of 20 ms (each runs the frames that come due, see [frame]), giving
     * background threads real time to answer.
     */
    private fun settle(millis: Long) {
        // settle(1000) runs 50 rounds, each sleeping 10 ms of real time for background threads and
        // moving the clock 20 ms. Anything under 20 ms still runs one round.
        repeat(maxOf(1, (millis / 20).toInt())) {
            Thread.sleep(10)
            frame()
        }
    }

    /** Moves the clock on [ms] milliseconds, running the main looper's messages and the frames that come due. */
    private fun frame(ms: Long = 20) {
        // With the Choreographer paused, frames come due only as this moves the main looper's
        // clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Depth first, each parent is listed before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    companion object {
        /** A 1080p TV (the Application starts with it); a phone is set once the Application is up. */
        const val TV = "en-w960dp-h540dp-land-television-xhdpi"
        // The TV set is 960x540 dp at xhdpi (2x), which is 1920x1080 px. This phone set is 411x914
        // dp at xxhdpi (3x), which is 1233x2742 px.
        const val PHONE = "en-w411dp-h914dp-port-xxhdpi"
    }

    /** The screen with every window on it (dialogs and popups too); the activity's window alone if that fails. */
    private fun shot(activity: Activity, file: File) {
        // A full-screen capture is tried first. If it throws or returns null, the activity's decor
        // view is drawn at its own size instead.
        val bitmap = runCatching { ShadowInstrumentation.getInstrumentation().uiAutomation.takeScreenshot() }
            .getOrNull()
            ?: activity.window.decorView.let { root ->
                Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            }
        // PNG is lossless, so the quality argument of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: wrote $file (${bitmap.width}x${bitmap.height})")
    }
}

/**
 * The start's TMDB host: AppModule's TMDB API, built as the module builds it, with the base URL given as
 * `-Dstart.tmdb` (a local stand-in, as the machine may have no internet) in place of TMDB's own.
 */
@Implements(AppModule::class)
class StartTmdbHost {
    /**
     * A blank or missing property falls back to TmdbApi.BASE_URL. Retrofit rejects a base URL
     * whose path does not end in a slash, so a given URL must end with one.
     */
    @Implementation
    fun provideTmdbApi(client: OkHttpClient, gson: Gson): TmdbApi =
        Retrofit.Builder().baseUrl(System.getProperty(StartApp.TMDB).orEmpty().ifBlank { TmdbApi.BASE_URL })
            .client(client).addConverterFactory(GsonConverterFactory.create(gson)).build().create(TmdbApi::class.java)
}
