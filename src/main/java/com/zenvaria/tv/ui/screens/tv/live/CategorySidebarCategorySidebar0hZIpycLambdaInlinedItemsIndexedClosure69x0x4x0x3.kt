/*
 * Draws one item of the top category tree in the sidebar's lazy list. That item is the category
 * row, plus the children of the expandable "all" entry when it is open, plus the children of
 * whichever child passes containsId for the selection. Every row gets its focus requester from
 * rememberCategoryRequester, using a key prefixed by its level and the shared selected and first
 * requesters and requester map. Each row's click and focus handlers are memoised with remember.
 * expandedAll is read here to decide expansion and is also handed to the main row's click handler,
 * while every focus handler receives lastFocusedCategoryKey and categoryHasHadFocus.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All fields are read-only captures, so rows only reflect a new selection or visibility through a
 * new instance built with new values.
 */
class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x3(
    private val items: List<LiveCategory>,
    private val selectedId: String,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester?,
    private val categoryFocusRequesters: MutableMap<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val expandedAll: MutableState<Boolean>,
    private val onSelectKeepOpen: (String) -> Unit,
    private val onSelect: (String) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lastFocusedCategoryKey: MutableState<String?>,
    private val categoryHasHadFocus: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Every sub-row is emitted inside this one call, so the lazy list treats a main row and its
     * expanded descendants as a single item.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Only the category with id "all" that has children can expand; e.g. "all" with 3 children
        // gets an arrow, while "all" with none, or any other id, gets none.
        val isAllExpandable = category.id == "all" && category.children.isNotEmpty()
        // expanded stays false for non-expandable rows whatever expandedAll holds, and reading
        // expandedAll here makes toggling it recompose this item.
        val expanded = isAllExpandable && expandedAll.value
        // Level prefixes keep keys apart when ids repeat: id 7 gives "top:7" here, and
        // "top:child:7" and "top:grandchild:7" below.
        val mainKey = "top:${category.id}"
        // Only the row at index 0 passes isFirst true; child and grandchild rows always pass
        // false.
        val mainRequester = rememberCategoryRequester(
            focusKey = mainKey,
            categoryId = category.id,
            selectedId = selectedId,
            isFirst = index == 0,
            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            categoryFocusRequesters = categoryFocusRequesters,
        )
        SidebarRow(
            label = liveCategoryDisplayLabel(category),
            count = category.count,
            icon = iconFor(category),
            selected = selectedId == category.id,
            contentVisible = contentVisible,
            onClick = remember(isAllExpandable, expandedAll, onSelectKeepOpen, category, onSelect) {
                // Rebuilt whenever expandability, expandedAll, either select callback or the
                // category changes; only this main-row handler receives expandedAll and
                // onSelectKeepOpen.
                CategorySidebarCategorySidebarClosure23x1x5x1x3x1x1(
                    isAllExpandable,
                    onSelectKeepOpen,
                    category,
                    onSelect,
                    expandedAll,
                )
            },
            onFocusChanged = remember(mainKey, onTopBoundaryFocusChanged) {
                // Remembered only on the key and the boundary callback, so the two state holders
                // stay the instances captured when those last changed.
                CategorySidebarCategorySidebarClosure23x1x5x1x3x2x1(
                    mainKey,
                    lastFocusedCategoryKey,
                    onTopBoundaryFocusChanged,
                    categoryHasHadFocus,
                )
            },
            showExpand = isAllExpandable,
            expanded = expanded,
            focusRequester = mainRequester,
        )
        // Children are emitted only while expanded and visible, so collapsing or hiding content
        // drops their rows and their remembered requesters and handlers from composition.
        if (expanded && contentVisible) {
            category.children.forEach { child ->
                val childKey = "top:child:${child.id}"
                val childRequester = rememberCategoryRequester(
                    focusKey = childKey,
                    categoryId = child.id,
                    selectedId = selectedId,
                    isFirst = false,
                    selectedCategoryFocusRequester = selectedCategoryFocusRequester,
                    firstCategoryFocusRequester = firstCategoryFocusRequester,
                    categoryFocusRequesters = categoryFocusRequesters,
                )
                // Child rows sit at 28dp and 11sp. The arrow reads as expanded under
                // containsId(child, selectedId), the same test that gates the grandchildren below.
                SidebarRow(
                    label = liveCategoryDisplayLabel(child),
                    count = child.count,
                    icon = iconFor(child),
                    flagEmoji = child.flagEmoji,
                    selected = selectedId == child.id,
                    indentDp = 28.dp,
                    fontSize = 11.sp,
                    showExpand = child.children.isNotEmpty(),
                    expanded = containsId(child, selectedId),
                    contentVisible = contentVisible,
                    onClick = remember(onSelect, child) {
                        CategorySidebarCategorySidebarClosure23x1x5x1x3x3x1x1(onSelect, child)
                    },
                    onFocusChanged = remember(childKey, onTopBoundaryFocusChanged) {
                        CategorySidebarCategorySidebarClosure23x1x5x1x3x3x2x1(
                            childKey,
                            lastFocusedCategoryKey,
                            onTopBoundaryFocusChanged,
                            categoryHasHadFocus,
                        )
                    },
                    focusRequester = childRequester,
                )
                // Only a child passing containsId for the current selection shows its children,
                // and nothing deeper than grandchildren is drawn here.
                if (containsId(child, selectedId)) {
                    child.children.forEach { grand ->
                        val grandKey = "top:grandchild:${grand.id}"
                        val grandRequester = rememberCategoryRequester(
                            focusKey = grandKey,
                            categoryId = grand.id,
                            selectedId = selectedId,
                            isFirst = false,
                            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
                            firstCategoryFocusRequester = firstCategoryFocusRequester,
                            categoryFocusRequesters = categoryFocusRequesters,
                        )
                        // Grandchild rows sit at 48dp and 10.5sp and pass no expand flags, leaving
                        // SidebarRow's defaults.
                        SidebarRow(
                            label = liveCategoryDisplayLabel(grand),
                            count = grand.count,
                            icon = iconFor(grand),
                            selected = selectedId == grand.id,
                            indentDp = 48.dp,
                            fontSize = 10.5.sp,
                            contentVisible = contentVisible,
                            onClick = remember(onSelect, grand) {
                                CategorySidebarCategorySidebarClosure23x1x5x1x3x3x3x1x1(onSelect, grand)
                            },
                            onFocusChanged = remember(grandKey, onTopBoundaryFocusChanged) {
                                CategorySidebarCategorySidebarClosure23x1x5x1x3x3x3x2x1(
                                    grandKey,
                                    lastFocusedCategoryKey,
                                    onTopBoundaryFocusChanged,
                                    categoryHasHadFocus,
                                )
                            },
                            focusRequester = grandRequester,
                        )
                    }
                }
            }
        }
    }
}
