/*
 * Feeds key events straight into the stream picker's key handler and reads back the state it
 * writes. That state is the focused stream, the zone that holds focus ("streams" or "addons"), and
 * the focused and selected tab. The tests also read the streams chosen and the close count. A
 * handler is rebuilt from these shared state holders, so a second handler in the same test sees
 * whatever the first one left.
 */
package com.zenvaria.tv.ui.components

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import com.zenvaria.tv.data.model.StreamSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The source picker's D-pad rules, through its key handler. */
@RunWith(RobolectricTestRunner::class)
class StreamSelectorKeysTest {
    /**
     * Three streams that differ only by URL, so equality tells them apart.
     */
    private val streams = listOf("a", "b", "c").map { StreamSource(source = "Add-on", addonId = "x", url = "http://h/$it") }
    private val selected = mutableListOf<StreamSource>()
    private var closed = 0
    private val focusedStream = mutableIntStateOf(0)
    private val focusZone = mutableStateOf("streams")
    private val focusedTab = mutableIntStateOf(0)
    private val selectedTab = mutableIntStateOf(0)

    private fun handler(tabs: List<String> = listOf("All", "Add-on", "Other"), rtl: Boolean = false) =
        StreamSelectorStreamSelectorClosure16x1x2x1(
            rtl, { closed++ }, tabs, streams, focusedStream, focusZone, focusedTab, selectedTab, { selected += it }
        )

    /**
     * repeat sets the event's repeat count, which lets a test send an auto-repeated press of a
     * held key.
     */
    private fun down(code: Int, repeat: Int = 0) =
        KeyEvent(NativeKeyEvent(0L, 0L, NativeKeyEvent.ACTION_DOWN, code, repeat))

    private fun up(code: Int) = KeyEvent(NativeKeyEvent(NativeKeyEvent.ACTION_UP, code))

    @Test
    fun `moving down the list and pressing Enter plays the focused stream once`() {
        val keys = handler()

        // Five presses on a three-item list: focus goes 0, 1, 2 and then stays at the last index.
        repeat(5) { keys(down(NativeKeyEvent.KEYCODE_DPAD_DOWN)) }
        keys(down(NativeKeyEvent.KEYCODE_DPAD_CENTER))
        // The held press (repeat = 1) and the release must not play again, so only one selection
        // is recorded.
        keys(down(NativeKeyEvent.KEYCODE_DPAD_CENTER, repeat = 1))
        keys(up(NativeKeyEvent.KEYCODE_DPAD_CENTER))

        assertEquals(listOf(streams[2]), selected)
    }

    @Test
    fun `the tabs column changes the shown add-on and starts its list from the top`() {
        val keys = handler()
        keys(down(NativeKeyEvent.KEYCODE_DPAD_DOWN))

        // Right from the list enters the tabs column. Down there selects tab 1 and resets the
        // stream focus from 1 back to 0.
        keys(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT))
        keys(down(NativeKeyEvent.KEYCODE_DPAD_DOWN))
        assertEquals("addons", focusZone.value)
        assertEquals(1, selectedTab.intValue)
        assertEquals(0, focusedStream.intValue)

        // Two more presses stop at the last of the three tabs, index 2.
        keys(down(NativeKeyEvent.KEYCODE_DPAD_DOWN))
        keys(down(NativeKeyEvent.KEYCODE_DPAD_DOWN))
        assertEquals(2, selectedTab.intValue)

        // Enter in the tabs column only returns focus to the list and plays nothing.
        keys(down(NativeKeyEvent.KEYCODE_ENTER))
        assertEquals("streams", focusZone.value)
        assertTrue(selected.isEmpty())
    }

    @Test
    fun `with a single tab the tabs column is never entered, and right-to-left mirrors the sides`() {
        handler(tabs = listOf("All"))(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals("streams", focusZone.value)

        // This handler reuses the zone left by the single-tab handler, which is still "streams".
        val rtl = handler(rtl = true)
        rtl(down(NativeKeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals("streams", focusZone.value)
        rtl(down(NativeKeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals("addons", focusZone.value)
    }

    @Test
    fun `Back closes the picker and keys it does not know pass on`() {
        val keys = handler()

        assertTrue(keys(down(NativeKeyEvent.KEYCODE_BACK)))
        assertFalse(keys(down(NativeKeyEvent.KEYCODE_A)))
        assertEquals(1, closed)
    }
}
