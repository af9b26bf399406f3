/*
 * Calls the service home page's key handler directly with a HomeFocusState, a list of rows and an
 * optional billboard. It checks what the handler records: opened titles with a play flag, chosen
 * filters, retries and exits. Focus moves only through the HomeFocusState passed in, so the tests
 * read the focus flags back from that object.
 */
package com.zenvaria.tv.ui.screens.collections

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.screens.home.HomeFocusState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service home page's remote keys through its key handler, as its content hands them on. */
@RunWith(RobolectricTestRunner::class)
class ServiceHomeKeysTest {
    private val billboard = MediaItem(id = 1, title = "Hero")
    private val row = Category("row", "Row", listOf(MediaItem(id = 2, title = "First"), MediaItem(id = 3, title = "Second")))
    /**
     * Each opened item, paired with true when it was asked to play rather than show details.
     */
    private val opened = mutableListOf<Pair<MediaItem, Boolean>>()
    private val filters = mutableListOf<ServiceHome.Filter>()
    private var retries = 0
    private var exits = 0

    /**
     * The exit callback sits in a mutableStateOf and counts its calls in exits.
     */
    private fun handler(focus: HomeFocusState, rows: List<Category>, billboard: MediaItem?, showEmpty: Boolean = false) =
        ServiceHomeScreenServiceHomeContentClosure7x1(
            focus, rows, emptyMap(), billboard, false, ServiceHomeUiState(), showEmpty,
            { filters += it }, { retries++ }, { item, play -> opened += item to play },
            emptyMap(), {}, mutableStateOf({ exits++ }),
        )

    /**
     * Both the action and the repeat count can be set, so tests can send held keys and releases.
     */
    private fun key(code: Int, action: Int = AndroidKeyEvent.ACTION_DOWN, repeat: Int = 0) =
        KeyEvent(AndroidKeyEvent(0L, 0L, action, code, repeat))

    @Test
    fun `hero buttons play or open the billboard, rows open their titles, back returns to the hero then leaves`() {
        val focus = HomeFocusState().apply { isHeroFocused = true }
        val keys = handler(focus, listOf(row), billboard)

        // A press, a held repeat and a release are all consumed, yet only the first press plays
        // the billboard.
        assertTrue(keys(key(AndroidKeyEvent.KEYCODE_DPAD_CENTER)))
        assertTrue(keys(key(AndroidKeyEvent.KEYCODE_DPAD_CENTER, repeat = 1)))
        assertTrue(keys(key(AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.ACTION_UP)))
        // Right moves to the second hero button, which opens details instead of playing.
        keys(key(AndroidKeyEvent.KEYCODE_DPAD_RIGHT))
        keys(key(AndroidKeyEvent.KEYCODE_ENTER))
        assertEquals(listOf(billboard to true, billboard to false), opened)

        // Down enters the row at its first title, and Right then moves to the second.
        keys(key(AndroidKeyEvent.KEYCODE_DPAD_DOWN))
        keys(key(AndroidKeyEvent.KEYCODE_DPAD_RIGHT))
        keys(key(AndroidKeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals(row.items[1] to false, opened.last())

        // The first Back returns focus to the hero; only the second calls the exit callback.
        keys(key(AndroidKeyEvent.KEYCODE_BACK))
        assertTrue(focus.isHeroFocused)
        assertEquals(0, exits)
        keys(key(AndroidKeyEvent.KEYCODE_BACK))
        assertEquals(1, exits)
        assertFalse(keys(key(AndroidKeyEvent.KEYCODE_A)))
    }

    @Test
    fun `with nothing loaded OK retries, and up from the hero reaches the filters`() {
        val focus = HomeFocusState().apply { isHeroFocused = true }
        val keys = handler(focus, emptyList(), null, showEmpty = true)
        // With showEmpty set and no billboard or rows, OK asks for a retry.
        keys(key(AndroidKeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals(1, retries)
        assertTrue(opened.isEmpty())

        // Up from the hero moves focus to the sidebar, which holds the filters; Right and then OK
        // picks Series.
        keys(key(AndroidKeyEvent.KEYCODE_DPAD_UP))
        assertTrue(focus.isSidebarFocused)
        keys(key(AndroidKeyEvent.KEYCODE_DPAD_RIGHT))
        keys(key(AndroidKeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals(listOf(ServiceHome.Filter.SERIES), filters)
    }
}
