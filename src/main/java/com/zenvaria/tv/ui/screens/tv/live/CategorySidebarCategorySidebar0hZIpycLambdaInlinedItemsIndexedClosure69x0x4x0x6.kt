/*
 * Draws one row per category of a flat lazy list with no child expansion. Its "global:"-prefixed
 * focus keys stay apart from the tree's "top:" keys. Like the tree item, it gets a requester from
 * rememberCategoryRequester with the shared selected and first requesters and requester map, and
 * passes lastFocusedCategoryKey and categoryHasHadFocus to its focus handler. It adds a lock flag
 * derived from lockedGroupKeys and a long-press handler that receives the menuSelectArmed and
 * activeMenu state holders.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x6(
    private val items: List<LiveCategory>,
    private val selectedId: String,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester?,
    private val categoryFocusRequesters: MutableMap<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val onSelect: (String) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lockedGroupKeys: Set<String>,
    private val lastFocusedCategoryKey: MutableState<String?>,
    private val categoryHasHadFocus: MutableState<Boolean>,
    private val menuSelectArmed: MutableState<Boolean>,
    private val activeMenu: MutableState<CategoryMenuState?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        val globalKey = "global:${category.id}"
        // isFirst is always false here, so no row of this list is flagged first, unlike index 0 of
        // the tree.
        val requester = rememberCategoryRequester(
            focusKey = globalKey,
            categoryId = category.id,
            selectedId = selectedId,
            isFirst = false,
            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            categoryFocusRequesters = categoryFocusRequesters,
        )
        // The row shows as locked when isCategoryLocked(lockedGroupKeys, category) holds, and the
        // same set goes to the long-press handler.
        SidebarRow(
            label = liveCategoryDisplayLabel(category),
            count = category.count,
            icon = iconFor(category),
            selected = selectedId == category.id,
            isLocked = isCategoryLocked(lockedGroupKeys, category),
            contentVisible = contentVisible,
            onClick = remember(onSelect, category) {
                CategorySidebarCategorySidebarClosure23x1x5x1x9x1x1(onSelect, category)
            },
            onFocusChanged = remember(globalKey, onTopBoundaryFocusChanged) {
                CategorySidebarCategorySidebarClosure23x1x5x1x9x2x1(
                    globalKey,
                    lastFocusedCategoryKey,
                    onTopBoundaryFocusChanged,
                    categoryHasHadFocus,
                )
            },
            onLongClick = remember(lockedGroupKeys, category) {
                // Re-created when the locked set or category changes, so the handler sees the
                // current set, while the menu state holders are not keys.
                CategorySidebarCategorySidebarClosure23x1x5x1x9x3x1(
                    category,
                    lockedGroupKeys,
                    menuSelectArmed,
                    activeMenu,
                )
            },
            focusRequester = requester,
        )
    }
}
