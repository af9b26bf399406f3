/*
 * Gives tests a user's view of the running app. AppScreen walks the Compose semantics trees of the
 * activity window and its shown dialogs to find labels, state and click targets. It moves time
 * forward by idling the main looper and forcing layout. Every query rereads the trees, so results
 * reflect the latest frame. The top-level helpers deal with state that outlives one test: pending
 * DataStore writes, writes made while the app runs, and binds to declared services.
 */
package com.zenvaria.tv

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.local.pluginDataStore
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.music.musicDataStore
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Reads and clicks the running app's Compose screen through its semantics, as a user sees it:
 * texts and content descriptions, and clickable elements.
 */
class AppScreen(private val activity: Activity) {

    /**
     * One frame: runs the main looper for 20 ms and lays out the Compose screens, which a window
     * here does not draw on its own.
     */
    fun frame(ms: Long = 20) {
        // Runs every message that falls due within the span, so delayed posts move forward by
        // exactly ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Layout follows the looper run so that newly composed nodes and their bounds are current
        // before any query.
        roots().forEach { it.measureAndLayoutForTest() }
    }

    /**
     * Lets the main looper, frames and background writes run until [condition] holds; each round
     * moves the looper's clock by [frameMs].
     */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, frameMs: Long = 20, condition: () -> Boolean) {
        // The deadline uses wall-clock time, not the looper's clock, so it also bounds background
        // work that the looper doesn't drive.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            frame(frameMs)
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; screen shows ${labels()}" }
            // This short real sleep gives background threads, such as DataStore writes, time to
            // finish between frames.
            Thread.sleep(5)
        }
    }

    /** Lets the app settle for a while without waiting for anything in particular. */
    fun settle(ms: Long = 300) {
        val deadline = System.currentTimeMillis() + ms
        // Always runs the whole span. Each round moves the looper 20 ms but takes at least 5 ms of
        // real time, so the looper usually runs ahead of the real clock.
        while (System.currentTimeMillis() < deadline) {
            frame()
            Thread.sleep(5)
        }
    }

    /** Lets a closed app's last work run, its DataStore writes included (see [flushDataStores]). */
    fun settleAfterClose() {
        // The short settle lets work posted by the destroy run before the stores are flushed.
        settle(200)
        flushDataStores()
    }

    /** Every text and content description on screen, in tree order. */
    fun labels(): List<String> = nodes().flatMap(::labelsOf)

    /**
     * Only a whole-label match counts; a label that merely contains [label] doesn't.
     */
    fun shows(label: String): Boolean = labels().any { it == label }

    /** Whether an element that shows [label] is marked selected, as a bar's current item is. */
    fun selected(label: String): Boolean =
        nodes().any { label in labelsOf(it) && it.config.getOrNull(SemanticsProperties.Selected) == true }

    /** Whether the element that holds the input focus shows [label]. */
    fun focusIsOn(label: String): Boolean =
        nodes().any { it.config.getOrNull(SemanticsProperties.Focused) == true && label in labelsOf(it) }

    /** Clicks the clickable element that shows [label] (as text or content description). */
    fun click(label: String) {
        // The first match in tree order wins when several clickable elements show the same label.
        val node = nodes().firstOrNull { label in labelsOf(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: error("nothing clickable shows \"$label\"; screen shows ${labels()}")
        // Calls the action directly, without touch or focus handling; the recomposition it causes
        // shows only after a later frame.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Long-clicks the element that shows [label], as a held OK or a long touch does. */
    fun longClick(label: String) {
        val node = nodes().firstOrNull { label in labelsOf(it) && it.config.getOrNull(SemanticsActions.OnLongClick) != null }
            ?: error("nothing long-clickable shows \"$label\"; screen shows ${labels()}")
        node.config[SemanticsActions.OnLongClick].action!!.invoke()
    }

    /** Types [text] into the text field labelled [label], as the keyboard would. */
    fun type(label: String, text: String) {
        val node = nodes().firstOrNull { label in labelsOf(it) && it.config.getOrNull(SemanticsActions.SetText) != null }
            ?: error("no text field shows \"$label\"; screen shows ${labels()}")
        // SetText replaces the field's whole content, so the field then holds exactly [text].
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }

    /** The width in pixels of the narrowest element that shows [label]. */
    fun narrowest(label: String): Int = nodes().filter { label in labelsOf(it) }.minOf { it.size.width }

    /** The width in pixels of the narrowest clickable element (e.g. a card) that shows [label]; null while none does. */
    fun narrowestClickable(label: String): Int? =
        nodes().filter { label in labelsOf(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }.minOfOrNull { it.size.width }

    /** The left edge in the window, in pixels, of the first element that shows [label]. */
    fun leftOf(label: String): Float = nodes().first { label in labelsOf(it) }.boundsInRoot.left

    /** The bounds in the window, in pixels, of each element that shows [label], in tree order. */
    fun boundsOf(label: String): List<androidx.compose.ui.geometry.Rect> = nodes().filter { label in labelsOf(it) }.map { it.boundsInWindow }

    /** The first view of [type] in the window, e.g. a text field inside the Compose screen. */
    fun <T : View> view(type: Class<T>): T? = views(activity.window.decorView).filterIsInstance(type).firstOrNull()

    private fun labelsOf(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun nodes(): List<SemanticsNode> {
        // The merged tree is used, so a button's child texts belong to the button node itself,
        // which lets click find a clickable element by its caption.
        return roots().flatMap { root -> flatten(root.semanticsOwner.rootSemanticsNode) }
    }

    /** The Compose roots of the activity's window and of the dialogs it shows. */
    private fun roots(): List<ViewRootForTest> =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView })
            .flatMap(::views).filterIsInstance<ViewRootForTest>()

    /**
     * Depth-first with each parent before its children; this is the tree order the lookups rely
     * on.
     */
    private fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::flatten)

    /**
     * Walks the whole view hierarchy, root included, so Compose roots nested inside ordinary views
     * are found too.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}

/**
 * Ends [viewModels]' work, as leaving their screen does, and lets the DataStore writes still waiting for the
 * main looper run. A store's writes run one at a time, each in its caller's context, and the stores live as
 * long as the JVM; Robolectric empties the main looper between tests, so a write left there would hold its
 * store for every later test.
 */
fun flushDataStores(vararg viewModels: ViewModel, context: Context = RuntimeEnvironment.getApplication()) {
    // Cancelling first stops the view models from queuing more writes during the flush.
    viewModels.forEach { it.viewModelScope.cancel() }
    val stores = with(context) { listOf(settingsDataStore, profilesDataStore, traktDataStore, musicDataStore, streamDataStore, pluginDataStore) }
    val written = CountDownLatch(1)
    // The empty edits run on their own thread because they wait behind writes that need the main
    // looper; on the main thread they would wait forever.
    thread(isDaemon = true) {
        // An empty edit finishes only after every earlier write to its store, so its completion
        // shows the store is drained.
        runBlocking { stores.forEach { store -> store.edit { } } }
        written.countDown()
    }
    val deadline = System.currentTimeMillis() + 10_000
    // While waiting, the looper is idled in 5 ms slices so that the writes queued on it can run.
    while (!written.await(5, TimeUnit.MILLISECONDS)) {
        check(System.currentTimeMillis() < deadline) { "a DataStore write kept waiting" }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Runs [block] off the main thread while the main looper keeps running, for a DataStore write made while the app
 * or a view model is live: their own writes run on the main looper, and a write blocking it would wait for them.
 */
fun <T> whileLooping(block: suspend () -> T): T {
    // The IO dispatcher keeps the block off the main thread, which the loop below has to keep
    // driving.
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    val deadline = System.currentTimeMillis() + 10_000
    while (!result.isCompleted) {
        check(System.currentTimeMillis() < deadline) { "a write made while the app runs kept waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // The job has already completed here, so await returns at once and rethrows the block's
    // exception if it failed.
    return runBlocking { result.await() }
}

/**
 * Does the platform's part of the app's binds to [service], which the manifest declares: Robolectric answers a
 * bindService with no component and no binder unless told them. The service is built and created, and an intent
 * for it (with [action], as the app binds it) is bound to its binder from `onBind`, as a device would. Returns the
 * service, for the caller to destroy.
 */
fun <T : Service> bindDeclaredService(service: Class<T>, action: String? = null): T {
    val app = RuntimeEnvironment.getApplication()
    // The action has to be the one the app binds with, since the registration below is made for
    // this intent.
    val intent = Intent(action).setClassName(app, service.name)
    val created = Robolectric.buildService(service, intent).create().get()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, service), created.onBind(intent))
    return created
}
