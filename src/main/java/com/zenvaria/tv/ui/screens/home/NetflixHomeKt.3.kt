/*
 * Helpers for a home-screen content row: plain accessors for Compose state, a scale transform for
 * focused cards, and builders for the row's lazy items. buildItems adds one lazy item per row
 * entry and, when asked, a trailing view-all item drawn by viewAllCardContent. contentCard draws
 * the text under a card and can swap in the hero item's data. contentRowUpdate re-invokes the row
 * composable with its full argument list and adjusted change flags.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Dp

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import unnamed.LayoutUtils
import unnamed.RowItemLookup
import unnamed.ZeroArgFunction

/**
 * A read inside composition subscribes the caller, so later writes through writeToggle recompose
 * it.
 */
internal fun readToggle(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeToggle(state: MutableState<Boolean>, newValue: Boolean) {
    state.value = newValue
}

internal fun readFlag(state: State<Boolean>): Boolean {
    return state.value
}

/**
 * The index and count helpers read and write intValue directly, so an Int state never boxes its
 * value.
 */
internal fun readIndex(state: MutableIntState): Int {
    return state.intValue
}

internal fun writeIndex(state: MutableIntState, newValue: Int) {
    state.intValue = newValue
}

/**
 * A fresh index state starts at 0.
 */
private fun createIndexState(): MutableIntState {
    return mutableIntStateOf(0)
}

internal fun readCount(state: MutableIntState): Int {
    return state.intValue
}

internal fun writeCount(state: MutableIntState, newValue: Int) {
    state.intValue = newValue
}

/**
 * Reading the handler from State each time gives callers whichever lambda was stored last, not the
 * one captured when the card was first composed.
 */
internal fun readItemClick(state: State<(MediaItem) -> Unit>): (MediaItem) -> Unit {
    return state.value
}

// Scales the card from its bottom-left corner.
private fun applyScale(state: State<Float>, scope: GraphicsLayerScope) {
    // Both axes take the same value, so the aspect ratio holds. At 1.1 a 200-wide card grows to
    // 220, and all of the growth goes up and to the right.
    scope.scaleX = state.value
    scope.scaleY = state.value
    scope.transformOrigin = TransformOrigin(0.0f, 1.0f)
}

/**
 * Adds the row's cards to a LazyListScope, followed by an optional view-all item. Every card-level
 * parameter is forwarded to the per-item content lambda.
 */
private fun buildItems(
    rowItems: List<*>,
    showViewAll: Boolean,
    category: Category,
    itemKeys: List<*>,
    isCompact: Boolean,
    onItemFocused: ZeroArgFunction,
    isFocusedRow: Boolean,
    showLabels: Boolean,
    rowIndex: Int,
    keepHighlighted: Boolean,
    cardHeight: Float,
    focusedCardWidth: Dp,
    cardWidth: Dp,
    focusedScale: Float,
    scaleAnimationSpec: AnimationSpec<*>,
    isContinueWatching: Boolean,
    focusState: State<*>,
    logoUrls: Map<*, *>,
    disableLogos: Boolean,
    newEpisodeItemId: String?,
    accentColor: Long,
    cornerRadius: Float,
    restoreFocus: Boolean,
    onItemClick: Function1<*, *>,
    focusedItemIndex: Int,
    onViewAllClick: ZeroArgFunction,
    scope: LazyListScope,
) {
    // The lookup built over itemKeys is passed in the key slot of items(), so a card keeps its key
    // when rowItems is reordered.
    val rowItemLookup = RowItemLookup(itemKeys, 2.toByte())
    // There is one lazy item per entry in rowItems. The third argument supplies each item's
    // content type, and the last builds the card.
    scope.items(
        rowItems.size,
        NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x1(rowItemLookup, rowItems),
        NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x2(rowItems),
        composableLambdaInstance(
            2039820996, true,
            NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x3(
                rowItems, isCompact, rowItems, onItemFocused, isFocusedRow, showLabels, rowIndex,
                keepHighlighted, cardHeight, focusedCardWidth, cardWidth, focusedScale, scaleAnimationSpec,
                isContinueWatching, category, focusState, logoUrls, disableLogos, newEpisodeItemId,
                accentColor, cornerRadius, restoreFocus, onItemClick
            )
        )
    )
    // The extra item is keyed by category id, so "drama" gives "drama_view_all". Its own content
    // type stops the list from reusing a media card's composition for it.
    if (showViewAll) {
        scope.item(
            category.id + "_view_all", "view_all_card",
            composableLambdaInstance(
                1751287680, true,
                { itemScope: LazyItemScope, composer: Composer, changed: Int ->
                    viewAllCardContent(
                        isFocusedRow, focusedCardWidth, cardWidth, keepHighlighted, restoreFocus,
                        focusedItemIndex, rowItems, onViewAllClick, itemScope, composer, changed
                    )
                }
            )
        )
    }
}

// Key of the row item at the given index.
private fun rowItemKey(keys: List<*>, index: Int, item: MediaItem): Any? {
    // The item argument is not used. The index must be below keys.size, or the list access throws.
    return keys[index]
}

/**
 * Draws the view-all card inside a lazy item. It sizes the card like its neighbours and dims it
 * when the row is inactive.
 */
private fun viewAllCardContent(
    isFocusedRow: Boolean,
    focusedCardWidth: Dp,
    cardWidth: Dp,
    keepHighlighted: Boolean,
    restoreFocus: Boolean,
    focusedItemIndex: Int,
    rowItems: List<*>,
    onViewAllClick: ZeroArgFunction,
    scope: LazyItemScope,
    composer: Composer,
    changed: Int,
) {
    // When the composer allows skipping this group, skipToGroupEnd keeps the previous output and
    // nothing below runs.
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
        // Trace start and end are both guarded by isTraceInProgress, so they stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                1751287680, changed, -1,
                "com.zenvaria.tv.ui.screens.home.NetflixContentRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NetflixHome.kt:1137)"
            )
        }
        // A focused row uses the wider focused width, so this card matches the enlarged cards
        // beside it.
        var width = focusedCardWidth
        if (!isFocusedRow) {
            width = cardWidth
        }
        val dimmed: Boolean
        // The card is dimmed only when the row lacks focus and keepHighlighted is false. A focused
        // row, or keepHighlighted alone, keeps it bright.
        if (!isFocusedRow && !keepHighlighted) {
            dimmed = true
        } else {
            dimmed = false
        }
        // The view-all card sits right after the last item, at index rowItems.size.
        HomeViewAllCard_AjpBEmI(
            width, dimmed, restoreFocus && focusedItemIndex == rowItems.size, false, onViewAllClick, composer, 3072
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } else {
        composer.skipToGroupEnd()
    }
}

/**
 * Draws the description under one card. A null item draws nothing.
 */
private fun contentCard(
    item: MediaItem?,
    heroItem: MediaItem?,
    heroDisplayTitle: String?,
    endPadding: Dp,
    cardWidth: Float,
    extraWidth: Float,
    category: Category,
    scope: AnimatedVisibilityScope,
    composer: Composer,
    changed: Int,
) {
    if (isTraceInProgress()) {
        traceEventStart(
            -1798998806, changed, -1,
            "com.zenvaria.tv.ui.screens.home.NetflixContentRow.<anonymous>.<anonymous> (NetflixHome.kt:1154)"
        )
    }
    // The early return still closes the trace event opened above.
    if (item == null) {
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return
    }
    // When the hero matches this item, the hero's copy is shown, and it may carry richer data.
    // Otherwise the row item is used, including when heroItem is null.
    val sameHomeHero = isSameHomeHero(heroItem, item)
    val displayItem: MediaItem
    if (heroItem != null) {
        displayItem = (if (sameHomeHero) heroItem else null) ?: item
    } else {
        displayItem = item
    }
    // A hero title replaces the item's own title only if the title exists and the hero is the same
    // item.
    val displayTitle = if (heroDisplayTitle != null && sameHomeHero) heroDisplayTitle else null
    val releaseDate = item.releaseDate
    // The release date is passed only for the "home_coming_up" category, and null elsewhere.
    // Maximum width is cardWidth plus extraWidth, for example 180 + 20 = 200, run through
    // LayoutUtils.clampDp.
    NetflixCardDescription(
        displayItem,
        displayTitle,
        if (category.id != "home_coming_up") null else releaseDate,
        Modifier
            .padding(start = LayoutUtils.clampDp(4.0f, endPadding), top = Dp(10.0f), end = endPadding)
            .widthIn(max = LayoutUtils.clampDp(12.0f, Dp(cardWidth + extraWidth)))
            .fillMaxWidth(),
        composer, 0, 0
    )
    if (isTraceInProgress()) {
        traceEventEnd()
    }
}

// Recomposes the content row with the same arguments.
private fun contentRowUpdate(
    category: Category,
    rowIndex: Int,
    logoUrls: Map<*, *>,
    isFocusedRow: Boolean,
    isCompact: Boolean,
    focusState: State<*>,
    showLabels: Boolean,
    focusedItemIndex: Int,
    initialItemIndex: Int,
    isContinueWatching: Boolean,
    disableLogos: Boolean,
    cardWidth: Float,
    focusedCardWidth: Float,
    showViewAll: Boolean,
    restoreFocus: Boolean,
    heroItem: MediaItem?,
    heroDisplayTitle: String?,
    onItemClick: Function1<*, *>,
    newEpisodeItemId: String?,
    accentColor: Long,
    cornerRadius: Float,
    onItemFocused: ZeroArgFunction,
    onViewAllClick: ZeroArgFunction,
    onRowFocused: Function1<*, *>,
    changed: Int,
    changed1: Int,
    changed2: Int,
    defaults: Int,
    composer: Composer,
    force: Int,
) {
    // changed or 1 sets the low change bit, which asks the row to recompose instead of skipping.
    // The other flag words go through updateChangedFlags unchanged in value.
    NetflixContentRow_K1mFI_Y(
        category, rowIndex, logoUrls, isFocusedRow, isCompact, focusState, showLabels, focusedItemIndex,
        initialItemIndex, isContinueWatching, disableLogos, cardWidth, focusedCardWidth, showViewAll,
        restoreFocus, heroItem, heroDisplayTitle, onItemClick, newEpisodeItemId, accentColor, cornerRadius,
        onItemFocused, onViewAllClick, onRowFocused, composer, updateChangedFlags(changed or 1),
        updateChangedFlags(changed1), updateChangedFlags(changed2), defaults
    )
}

/**
 * The one-element array is a mutable box that a lambda can set. Only index 0 is touched, so the
 * array must not be empty.
 */
private fun markRowVisible(visible: BooleanArray) {
    visible[0] = true
}

/**
 * Like readToggle, this read inside composition subscribes the caller to writes from
 * writeExpanded.
 */
private fun readExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeExpanded(state: MutableState<Boolean>, newValue: Boolean) {
    state.value = newValue
}
