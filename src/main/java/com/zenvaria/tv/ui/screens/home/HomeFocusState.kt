/*
 * Holds home's D-pad focus position as Compose snapshot state, plus a per-row memory of the last
 * focused card, so focus survives rows being reloaded, added or reordered. recordSelection saves
 * the current row id and card key. reconcile later maps them back onto a new row list through
 * restoredItemIndex, falling back to clamped indices. Every card index counts over
 * navigableHomeItems, matching what the rows draw.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.zenvaria.tv.data.model.Category

/**
 * Where D-pad focus is on the home screen: the row and the card in it, whether the top bar has
 * it, and when focus last moved (uptime ms, 0 before the first move). Snapshot state, so effects
 * can follow it.
 */
@Stable
class HomeFocusState {
    /**
     * Index into the displayed category list; reconcile pulls it back into range after the list
     * changes.
     */
    var currentRowIndex by mutableIntStateOf(0)
    /**
     * Counted over the row's navigable cards, or the view-all slot one past them.
     */
    var currentItemIndex by mutableIntStateOf(0)
    var isSidebarFocused by mutableStateOf(false)
    /**
     * handleNetflixHomeKey stamps it with SystemClock.elapsedRealtime().
     */
    var lastNavEventTime by mutableLongStateOf(0L)
    // The billboard (hero) and which of its buttons has focus.
    var isHeroFocused by mutableStateOf(false)
    /**
     * Only 0 or 1: handleNetflixHomeKey never sets any other value.
     */
    var heroButtonIndex by mutableIntStateOf(0)
    var sidebarFocusIndex by mutableIntStateOf(0)
    /**
     * handleNetflixHomeKey sets it true on navigation; nothing in this class resets it.
     */
    var userHasNavigated by mutableStateOf(false)
    // Left or Right held down (auto-repeat) on the Netflix layout.
    var horizontalHold by mutableStateOf(false)
    // Raised by one each time the rows are asked to scroll back to their start.
    var scrollResetRequest by mutableIntStateOf(0)
    // The row focus belongs to, kept by id so it survives rows added or moved above it.
    var preferredCategoryId by mutableStateOf<String?>(null)
    // Per row id: the card index and the card's key focus had when the row was left.
    val rowItemIndicesByCategoryId = mutableMapOf<String, Int>()
    /**
     * Plain maps rather than snapshot state, so writes to either map trigger no recomposition.
     */
    val rowItemKeysByCategoryId = mutableMapOf<String, String>()

    /** Remembers the focused row and its card, so a change of the rows keeps focus on them. */
    fun recordSelection(categories: List<Category>) {
        val category = categories.getOrNull(currentRowIndex) ?: return
        preferredCategoryId = category.id
        // Indexed over navigable cards, as currentItemIndex is, so placeholders hidden beside
        // loaded titles do not shift it.
        val item = navigableHomeItems(category.items).getOrNull(currentItemIndex)
        if (item != null && isActionableHomeItem(item)) {
            rowItemKeysByCategoryId[category.id] = homeRowItemKey(item)
        } else {
            // A placeholder or missing card removes any old key, so a later restore falls back to
            // the index.
            rowItemKeysByCategoryId.remove(category.id)
        }
    }

    /**
     * The card index to focus in [category]: the card recorded for it if it is still there,
     * else [index] kept within the row's cards.
     */
    fun restoredItemIndex(category: Category, index: Int): Int {
        val recorded = rowItemKeysByCategoryId[category.id]
        // -1 both when no key was recorded and when the recorded card has left the row.
        val byKey = recorded?.let { key -> navigableHomeItems(category.items).indexOfFirst { homeRowItemKey(it) == key } } ?: -1
        // E.g. a recorded card now at position 4 gives 4 whatever [index] is; without one, index 9
        // in a row of 5 navigable cards gives 4, and an empty row gives 0.
        return if (byKey >= 0) byKey else clampHomeItemIndex(category.items, index)
    }

    /**
     * Brings the row and card indices in line with [categories] as they are now: the preferred
     * row where it stands, the card within its row (the view-all slot stays where it is).
     */
    fun reconcile(categories: List<Category>, categoryHasMore: Map<String, Boolean>) {
        // With no rows there is nothing to clamp against, so both indices go back to 0.
        if (categories.isEmpty()) {
            currentRowIndex = 0
            currentItemIndex = 0
            return
        }
        val preferredIndex = preferredCategoryId?.let { id -> categories.indexOfFirst { it.id == id } } ?: -1
        // The preferred id wins over the old index, so the index follows its row; e.g. a row
        // inserted above moves the preferred row from 2 to 3, and 3 is set.
        currentRowIndex = if (preferredIndex >= 0) preferredIndex else currentRowIndex.coerceIn(0, categories.lastIndex)
        val category = categories[currentRowIndex]
        val viewAllIndex = homeRowViewAllIndex(category, categoryHasMore[category.id] == true)
        // Focus on the view-all slot is left alone: restoredItemIndex would clamp it back onto the
        // last card.
        if (viewAllIndex < 0 || currentItemIndex != viewAllIndex) {
            currentItemIndex = restoredItemIndex(category, currentItemIndex)
        }
    }
}

