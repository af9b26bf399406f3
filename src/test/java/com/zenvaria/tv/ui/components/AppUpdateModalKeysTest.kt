/*
 * Tests the update modal's key handling by calling its handler and effect types directly with test
 * state, instead of composing the modal. handler() builds a key handler over a list of
 * ActionButtonConfig, the shared focusedIndex and a notes ScrollState, and each key event returns
 * whether it was consumed. updateNotesScrollDelta holds the scrolling rule for the notes, and the
 * last test runs the pause or dispose effect that ends the retry wait.
 */
package com.zenvaria.tv.ui.components

import android.app.Application
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.view.KeyEvent as NativeKeyEvent

/** D-pad handling of the update modal and its retry wait. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdateModalKeysTest {
    /**
     * Records actions in the order they run, so one assertion checks both which callbacks fired
     * and their order.
     */
    private val pressed = mutableListOf<String>()
    /**
     * Shared with every handler, which moves it; tests read it to see where focus is.
     */
    private val focusedIndex = mutableIntStateOf(0)

    private fun handler(buttons: List<ActionButtonConfig>, showNotes: Boolean = false) =
        AppUpdateModalAppUpdateModalClosure4x1x1x1(
            onDismiss = { pressed += "dismiss" },
            buttons = buttons,
            showNotes = showNotes,
            notesScrollState = ScrollState(0),
            notesScrollStepPx = 80f,
            scope = CoroutineScope(Dispatchers.Unconfined),
            focusedIndex = focusedIndex,
        )

    /**
     * Wraps an Android key-down event in Compose's KeyEvent, the type the handler takes.
     */
    private fun down(code: Int) = KeyEvent(NativeKeyEvent(NativeKeyEvent.ACTION_DOWN, code))

    @Test
    fun focusStopsAtBothEndsAndSelectActsOnTheFocusedButton() {
        val keys = handler(listOf(ActionButtonConfig("a") { pressed += "a" }, ActionButtonConfig("b") { pressed += "b" }))
        // Three presses right from index 0 with two buttons stop at 1, the last index.
        repeat(3) { keys(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT)) }
        assertEquals(1, focusedIndex.intValue)
        // DPAD_CENTER on index 1 runs b and is consumed.
        assertTrue(keys(down(NativeKeyEvent.KEYCODE_DPAD_CENTER)))
        repeat(3) { keys(down(NativeKeyEvent.KEYCODE_DPAD_LEFT)) }
        assertEquals(0, focusedIndex.intValue)
        // Focus is back on a, so ENTER, like DPAD_CENTER, runs a.
        keys(down(NativeKeyEvent.KEYCODE_ENTER))
        // Key-up passes through without acting.
        assertFalse(keys(KeyEvent(NativeKeyEvent(NativeKeyEvent.ACTION_UP, NativeKeyEvent.KEYCODE_ENTER))))
        // BACK calls onDismiss rather than any button.
        keys(down(NativeKeyEvent.KEYCODE_BACK))
        assertEquals(listOf("b", "a", "dismiss"), pressed)
    }

    @Test
    fun withoutButtonsSelectIsConsumedAndNothingRuns() {
        val keys = handler(emptyList())
        // With no buttons, moving focus changes nothing and selecting runs nothing, yet ENTER is
        // still consumed.
        keys(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(keys(down(NativeKeyEvent.KEYCODE_ENTER)))
        assertEquals(emptyList<String>(), pressed)
    }

    @Test
    fun upAndDownScrollOnlyShownNotesThatCanMoveThatWay() {
        // Hidden notes leave Up/Down to the rest of the screen.
        assertFalse(handler(emptyList(), showNotes = false)(down(NativeKeyEvent.KEYCODE_DPAD_DOWN)))
        // Down from the top moves one step, +80 px; up from 100 moves -80 px.
        assertEquals(80f, updateNotesScrollDelta(down = true, value = 0, maxValue = 500, stepPx = 80f))
        assertEquals(-80f, updateNotesScrollDelta(down = false, value = 100, maxValue = 500, stepPx = 80f))
        // null means no scroll: the notes are already at the end, or at the start for the next
        // case.
        assertNull(updateNotesScrollDelta(down = true, value = 500, maxValue = 500, stepPx = 80f))
        assertNull(updateNotesScrollDelta(down = false, value = 0, maxValue = 500, stepPx = 80f))
    }

    @Test
    fun pausingCancelsTheRetryWaitAndClearsTheRetry() {
        val retryReady = mutableStateOf(true)
        // Runs the retry-wait block over retryReady; Unconfined starts it at once, so it is
        // already waiting when the effect runs.
        val wait: Job = CoroutineScope(Dispatchers.Unconfined).launch(block = AppUpdateModalAppUpdateModalWaitClosure1x1x1(retryReady))
        val owner = object : LifecycleOwner {
            // createUnsafe skips LifecycleRegistry's main-thread check.
            override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        // runPauseOrOnDisposeEffect runs the effect's pause or dispose body directly, which must
        // cancel the wait and reset retryReady.
        AppUpdateModalAppUpdateModalLambdaInlinedOnPauseOrDisposeClosure3x0x1(
            LifecycleResumePauseEffectScope(owner.lifecycle), wait, retryReady
        ).runPauseOrOnDisposeEffect()
        assertTrue(wait.isCancelled)
        assertFalse(retryReady.value)
    }
}
