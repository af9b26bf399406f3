/*
 * Checks updateNetflixBillboardVisibility against one HomeFocusState in two phases: hiding the
 * billboard when no candidate exists, then showing it again once one does. The first phase records
 * a selection on a five-card row and puts focus on the hero, then hands reloaded rows through the
 * categories lambda. The assertions expect the hidden flag and focus to land on row 0 where that
 * card now sits. The second phase reuses the same state, so the userHasNavigated flag set between
 * its last two calls decides whether the hero takes focus back.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Netflix billboard's visibility and where focus goes when it hides or shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetflixBillboardVisibilityTest {

    /**
     * The int becomes the MediaItem id, so a card's identity is its number, and the category's id
     * and name are the same string.
     */
    private fun row(id: String, vararg ids: Int) = Category(id, id, ids.map { MediaItem(id = it, title = "Title $it") })

    @Test
    fun aHiddenBillboardHandsFocusToTheFirstRowOnTheCardLastFocusedThere() = runBlocking<Unit> {
        val focus = HomeFocusState()
        // Focus rested on the fourth card of the first row, then went up to the billboard.
        val before = listOf(row("trending", 1, 2, 3, 4, 5), row("popular", 6))
        // Index 3 of the trending row is card 4, and recordSelection sees the rows as they stood,
        // so card 4 is the one remembered.
        focus.currentItemIndex = 3
        focus.recordSelection(before)
        // The stored index 3 is past the end of the reloaded three-card row, so the expected index
        // 1 can only come from finding card 4.
        focus.rowItemIndicesByCategoryId["trending"] = 3
        focus.isHeroFocused = true
        // The row reloaded with that card second: focus follows the card, not the index.
        val after = listOf(row("trending", 9, 4, 1), row("popular", 6))
        var hidden = false
        // Hidden because it is enabled, has no candidate and is not loading; wasHidden false makes
        // this the change from shown to hidden.
        updateNetflixBillboardVisibility(
            enabled = true, hasCandidate = false, isLoading = false, wasHidden = false,
            focusState = focus, categories = { after }, onHiddenChanged = { hidden = it },
        )
        assertTrue(hidden)
        assertFalse(focus.isHeroFocused)
        assertEquals(0, focus.currentRowIndex)
        assertEquals("trending", focus.preferredCategoryId)
        assertEquals(1, focus.currentItemIndex)

        val shorter = listOf(row("trending", 7, 8))
        // A candidate shows it again; it takes focus only before the user has moved.
        updateNetflixBillboardVisibility(true, true, false, true, focus, { shorter }) { hidden = it }
        assertFalse(hidden)
        assertTrue(focus.isHeroFocused)
        assertEquals(0, focus.heroButtonIndex)
        // Hero focus is cleared first, so the next assertion passes only if the call leaves it
        // unset.
        focus.isHeroFocused = false
        focus.userHasNavigated = true
        updateNetflixBillboardVisibility(true, true, false, true, focus, { shorter }) { hidden = it }
        assertFalse(focus.isHeroFocused)
    }
}
