/*
 * Drives the known-for row's key handler directly, without composing the modal. Each test builds
 * the handler with a close counter, a layout direction, a person and a shared focus index. It then
 * feeds in key events and checks three things: the Boolean the handler returns, the focus index it
 * writes, and the openings it records.
 */
package com.zenvaria.tv.ui.components

import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.input.key.KeyEvent
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.view.KeyEvent as NativeKeyEvent

/** D-pad handling of the person modal's known-for row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonModalKeysTest {
    /**
     * Each opened title as (media type, id), in the order the handler asked for them.
     */
    private val opened = mutableListOf<Pair<MediaType, Int>>()
    private var closed = 0
    /**
     * Index into the person's known-for list. JUnit makes a new instance for each test, so every
     * test starts at 0 unless it sets the index itself.
     */
    private val focused = mutableIntStateOf(0)
    private val person = PersonDetails(
        id = 1,
        name = "A",
        knownFor = listOf(MediaItem(10, "One"), MediaItem(20, "Two", mediaType = MediaType.TV))
    )

    /**
     * The open callback records into opened, and rtl defaults to a left-to-right layout.
     */
    private fun handler(person: PersonDetails?, rtl: Boolean = false) =
        PersonModalPersonModalClosure7x1x1({ closed++ }, rtl, person, focused) { type, id -> opened += type to id }

    /**
     * A key-down event with no repeat count, wrapped as a Compose key event.
     */
    private fun down(code: Int) = KeyEvent(NativeKeyEvent(NativeKeyEvent.ACTION_DOWN, code))

    @Test
    fun rightMovesAlongTheRowAndEnterOpensTheFocusedTitle() {
        val keys = handler(person)
        assertTrue(keys(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT)))
        assertTrue(keys(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT)))
        // The row has two titles, so focus stops on the last one.
        assertEquals(1, focused.intValue)
        assertTrue(keys(down(NativeKeyEvent.KEYCODE_DPAD_CENTER)))
        assertEquals(listOf(MediaType.TV to 20), opened)
    }

    @Test
    fun rightToLeftLayoutsSwapTheDirectionsAndBackCloses() {
        focused.intValue = 1
        val keys = handler(person, rtl = true)
        // In a right-to-left layout Right moves toward the start, so focus goes from 1 to 0.
        keys(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(0, focused.intValue)
        keys(down(NativeKeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(1, focused.intValue)
        assertTrue(keys(down(NativeKeyEvent.KEYCODE_BACK)))
        assertEquals(1, closed)
        // Key releases and other keys are left to others.
        assertFalse(keys(KeyEvent(NativeKeyEvent(NativeKeyEvent.ACTION_UP, NativeKeyEvent.KEYCODE_DPAD_RIGHT))))
        assertFalse(keys(down(NativeKeyEvent.KEYCODE_DPAD_UP)))
    }

    @Test
    fun withoutAPersonEnterOpensNothingAndFocusStaysAtTheStart() {
        // With a null person there is no row, so neither movement nor Enter has anything to act
        // on.
        val keys = handler(null)
        keys(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT))
        keys(down(NativeKeyEvent.KEYCODE_ENTER))
        assertEquals(0, focused.intValue)
        assertTrue(opened.isEmpty())
    }
}
