/*
 * Draws one row of the sidebar's locked-category list for a given index. It reads the category at
 * that index, builds a row key, gets a focus requester through rememberCategoryRequester, and
 * draws a SidebarRow with a lock icon. The click and focus callbacks are stored in the composer's
 * slots and rebuilt only when their inputs change, so a recomposition reuses the same callback
 * objects.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import unnamed.ComposableItemContent
import unnamed.ZeroArgFunction

// Item content for the locked (adult) category rows of the sidebar list
class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x12(
    private val items: List<LiveCategory>,
    private val selectedId: String,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester,
    private val categoryFocusRequesters: Map<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val onSelect: (String) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lastFocusedCategoryKeyState: MutableState<String>,
    private val categoryHasHadFocusState: MutableState<Boolean>,
) : ComposableItemContent<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        item: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Bits 1 and 2 (mask 6) carry the change state of item. When the caller left them clear,
        // the composer is asked directly: 4 means changed and 2 means unchanged.
        val metaChanged =
            if (changed and 6 == 0) {
                changed or if (composer.changed(item)) 4 else 2
            } else {
                changed
            }
        // The same scheme applies to index in bits 4 and 5 (mask 48): 32 means changed and 16
        // means unchanged.
        val finalChanged =
            if (changed and 48 == 0) {
                metaChanged or if (composer.changed(index)) 32 else 16
            } else {
                metaChanged
            }
        // Example: with changed 0 and neither argument changed, finalChanged is 2 or 16 = 18. Then
        // 18 and 147 is 18, which is not 146, so the body runs. A skip can only be offered when
        // bits 2, 16 and 128 are set together.
        if (composer.shouldExecute(finalChanged and 147 != 146, finalChanged and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, finalChanged, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val list = items
            val cat = list[index]
            // This group must be closed by endReplaceGroup before the trace ends, because the
            // remembered slots below live inside it.
            composer.startReplaceGroup(1689132948)
            // For category id "42" at index 3 the key is "adult:42:3". The index keeps keys
            // distinct even if two rows share an id.
            val any = "adult:${cat.id}:$index"
            val rememberCategoryRequester = rememberCategoryRequester(
                categoryKey = any,
                categoryId = cat.id,
                selectedId = selectedId,
                favoritesActive = false,
                selectedCategoryFocusRequester = selectedCategoryFocusRequester,
                firstCategoryFocusRequester = firstCategoryFocusRequester,
                categoryFocusRequesters = categoryFocusRequesters,
                composer = composer,
                finalChanged = 1797120,
            )
            val label = liveCategoryDisplayLabel(cat, null, composer, 0, 2)
            val count = cat.count
            val vector = Icons.Filled.Lock
            val objSelected = selectedId == cat.id
            val objContentVisible = contentVisible
            // The click callback is rebuilt when onSelect or this category instance changes, or on
            // first composition when the slot still holds Composer.Empty. Otherwise the stored
            // object is reused.
            val anyChanged = composer.changed(onSelect) or composer.changedInstance(cat)
            val objRememberedValue = composer.rememberedValue()
            val objAlt = if (anyChanged || objRememberedValue == Composer.Empty) {
                val redirect = CategorySidebarCategorySidebarClosure23x1x5x1x18x1x1(onSelect, cat)
                composer.updateRememberedValue(redirect)
                redirect
            } else {
                objRememberedValue
            }
            // The focus callback depends only on the row key and the boundary callback. Remembered
            // values are read in slot order, so these two blocks must keep their order.
            val anyChanged2 = composer.changed(any) or composer.changed(onTopBoundaryFocusChanged)
            val objRememberedValue2 = composer.rememberedValue()
            val objAlt2 = if (anyChanged2 || objRememberedValue2 == Composer.Empty) {
                val redirect2 = CategorySidebarCategorySidebarClosure23x1x5x1x18x2x1(any, lastFocusedCategoryKeyState, onTopBoundaryFocusChanged, categoryHasHadFocusState)
                composer.updateRememberedValue(redirect2)
                redirect2
            } else {
                objRememberedValue2
            }
            // Both slots only ever hold the callback objects created above, which is why these
            // casts are made.
            val function0 = objAlt as ZeroArgFunction<Unit>
            val function02 = objAlt2 as ZeroArgFunction<Unit>
            SidebarRow(
                label = label,
                count = count,
                icon = vector,
                selected = objSelected,
                contentVisible = objContentVisible,
                onClick = function0,
                onFocused = function02,
                onNavLeft = null,
                exactControlBackground = false,
                favoriteProgress = null,
                scheduleProgress = null,
                todayScheduleAccent = false,
                gamesAccent = false,
                playingProgress = 0f,
                itemLength = 0L,
                focusRequester = rememberCategoryRequester,
                composer = composer,
                finalChanged = 0,
                canonicalChanged = 0,
                i = 32640,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When the row is skipped, the composer jumps past its group so the slots stay
            // aligned.
            composer.skipToGroupEnd()
        }
    }
}
