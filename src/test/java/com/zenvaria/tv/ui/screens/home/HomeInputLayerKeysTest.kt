/*
 * Drives the home screen's key-event closure directly, with no composed UI. The test builds it
 * with plain state and callbacks, and the callbacks that matter add text to the opened list. Each
 * press sends a key down and then a key up through the closure, which moves a shared
 * HomeFocusState. The tests then check the row and card indexes and the order of what was opened.
 * The back-press coroutine scope is cancelled after every test.
 */
package com.zenvaria.tv.ui.screens.home

import android.app.Application
import android.view.KeyEvent as AndroidKeyEvent
import android.view.View
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The home input layer's keys over the rows: view-all slot, rows' own cards, loading rows, Back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeInputLayerKeysTest {

    /**
     * Runs back-press work off the main thread; cancelling its Job in teardown stops anything
     * still running.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)
    private val focus = HomeFocusState()
    /**
     * Records what the handler opened, in order: "row" with an id, "details" with an id, "menu"
     * with an id, or "exit".
     */
    private val opened = mutableListOf<String>()

    @After
    fun stop() = scope.cancel()

    private fun item(id: Int) = MediaItem(id = id, title = "Title $id", mediaType = MediaType.MOVIE)

    /**
     * Builds the handler with no context menu, no trailer and left-to-right layout. Only rows
     * whose id maps to true in hasMore get a view-all card.
     */
    private fun layer(categories: List<Category>, hasMore: Map<String, Boolean>) = HomeScreenHomeInputLayerKeyEventModifierClosure1x1(
        isContextMenuOpen = false, homeView = View(RuntimeEnvironment.getApplication()), trailerIsPlaying = false, onTrailerStop = {},
        backPress = HomeBackPress(), backScope = scope, dpadRepeatGate = ArvioDpadRepeatGate(), focusState = focus, netflix = null,
        categories = categories, categoryHasMoreMap = hasMore, isRtl = false, onBillboardOpen = { _, _ -> },
        onOpenContextMenu = { item, _ -> opened += "menu ${item.id}" }, hasProfile = true, onSwitchProfile = {}, onNavigateToSearch = {},
        onNavigateToWatchlist = {}, onNavigateToTv = { _, _ -> }, onNavigateToSettings = {}, onExitApp = { opened += "exit" },
        onNavigateToCategory = { opened += "row $it" }, returnHomeToStart = mutableStateOf({}), backHoldJob = mutableStateOf<Job?>(null),
        selectPressedInHome = mutableStateOf(false), selectDownAtMs = mutableLongStateOf(0L), suppressNativeBackUntil = mutableLongStateOf(0L),
        maxSidebarIndex = 7, isSportsHomeItem = { false }, onSportsHomeItemClick = {}, onNavigateToCollection = {},
        onNavigateToDetails = { _, id, _, _ -> opened += "details $id" },
    )

    /**
     * Calls the handler once with each key's down event and once with its up event, key after key,
     * and ignores the value it returns.
     */
    private fun ((KeyEvent) -> Boolean).press(vararg codes: Int) = codes.forEach { code ->
        for (action in intArrayOf(AndroidKeyEvent.ACTION_DOWN, AndroidKeyEvent.ACTION_UP)) invoke(KeyEvent(AndroidKeyEvent(action, code)))
    }

    @Test
    fun rightEndsOnTheViewAllCardOfARowWithMoreAndRowsKeepTheirCard() {
        val rows = listOf(Category("trending", "Trending", listOf(item(1), item(2), item(3))), Category("popular", "Popular", listOf(item(4), item(5))))
        // Only trending has more pages; popular is missing from the map, so it has no view-all
        // card.
        val keys = layer(rows, mapOf("trending" to true))
        // Three cards and the view-all card after them; Right stops there, OK opens the row.
        keys.press(AndroidKeyEvent.KEYCODE_DPAD_RIGHT, AndroidKeyEvent.KEYCODE_DPAD_RIGHT, AndroidKeyEvent.KEYCODE_DPAD_RIGHT, AndroidKeyEvent.KEYCODE_DPAD_RIGHT)
        // From card 0, three Rights reach index 3, the view-all slot after the three cards. The
        // fourth Right stays there.
        assertEquals(3, focus.currentItemIndex)
        // OK on the view-all slot opens the row and records "row trending".
        keys.press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
        // A row without more pages has no view-all card: Right stops on its last card.
        keys.press(AndroidKeyEvent.KEYCODE_DPAD_DOWN, AndroidKeyEvent.KEYCODE_DPAD_RIGHT, AndroidKeyEvent.KEYCODE_DPAD_RIGHT)
        // Popular has two cards, so index 1 is its last card and further Rights stop there.
        assertEquals(1 to 1, focus.currentRowIndex to focus.currentItemIndex)
        // Each row keeps the card it was left on: back on the first row's second card, OK opens
        // its details.
        keys.press(AndroidKeyEvent.KEYCODE_DPAD_UP, AndroidKeyEvent.KEYCODE_DPAD_LEFT, AndroidKeyEvent.KEYCODE_DPAD_DOWN, AndroidKeyEvent.KEYCODE_DPAD_UP)
        assertEquals(0 to 1, focus.currentRowIndex to focus.currentItemIndex)
        // The card at index 1 of trending is item 2, so OK records "details 2".
        keys.press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("row trending", "details 2"), opened)
    }

    @Test
    fun aLoadingRowOpensNothingAndBackGoesToTheTopBarThenLeaves() {
        // Three placeholder cards with ids -1, -2 and -3 and empty titles stand for a row that is
        // still loading.
        val loading = listOf(Category("continue_watching", "Continue watching", List(3) { MediaItem(id = -(it + 1), title = "", isPlaceholder = true) }))
        val keys = layer(loading, emptyMap())
        // Neither the menu key nor OK may open anything on a placeholder, so no "menu" or
        // "details" entry is recorded.
        keys.press(AndroidKeyEvent.KEYCODE_MENU, AndroidKeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(opened.isEmpty())
        // The first Back leaves the rows and moves focus to the sidebar instead of exiting.
        keys.press(AndroidKeyEvent.KEYCODE_BACK)
        assertTrue(focus.isSidebarFocused)
        // A second Back, with focus already on the sidebar, calls the exit callback.
        keys.press(AndroidKeyEvent.KEYCODE_BACK)
        assertEquals(listOf("exit"), opened)
    }
}
