/*
 * Draws one playlist category row inside a lazy list section. For the item at the given index it
 * builds a key from the section and category ids, obtains a focus requester for that key, and
 * derives the label, count, icon, selection and lock state. It then remembers click, focus and
 * long-press handlers and passes everything to SidebarRow. The handlers capture the MutableState
 * objects lastFocusedCategoryKey, categoryHasHadFocus, menuSelectArmed and activeMenu, which are
 * shared by every row this instance draws, so focus and menu state carry across rows.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x3x3(
    private val items: List<LiveCategory>,
    private val section: PlaylistCategorySection,
    private val selectedId: String?,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester,
    private val categoryFocusRequesters: MutableMap<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val onSelect: (String) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lockedGroupKeys: Set<String>,
    private val lastFocusedCategoryKey: MutableState<String?>,
    private val categoryHasHadFocus: MutableState<Boolean>,
    private val menuSelectArmed: MutableState<Boolean>,
    private val activeMenu: MutableState<CategoryMenuState?>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // The key includes the section id, so the same category id under two sections still yields
        // distinct keys, e.g. section "a" and category "7" give "playlist:a:7".
        val playlistKey = "playlist:${section.id}:${category.id}"
        val categoryRequester = rememberCategoryRequester(
            playlistKey,
            category.id,
            selectedId,
            false,
            selectedCategoryFocusRequester,
            firstCategoryFocusRequester,
            categoryFocusRequesters
        )
        val playlistGroupName = category.playlistGroupName
        // Uses the category's own label as the fallback text when it has no playlist group name.
        val playlistLabel = liveCategoryDisplayLabel(
            category,
            playlistGroupName ?: category.label
        )
        val playlistCount = category.count
        val playlistIcon = iconFor(category)
        // Selection is an exact match of the category id against selectedId.
        val playlistSelected = selectedId == category.id
        val playlistIndent = 28.dp
        val playlistLocked = isCategoryLocked(lockedGroupKeys, category)
        // Each remember here is keyed on the values its handler captures, so the handler instance
        // is rebuilt only when one of them changes and is otherwise reused across recompositions.
        val playlistOnClick = remember(onSelect, category) {
            CategorySidebarCategorySidebarClosure23x1x5x1x4x5x1x1(onSelect, category)
        }
        val playlistFocusHandler = remember(playlistKey, onTopBoundaryFocusChanged) {
            CategorySidebarCategorySidebarClosure23x1x5x1x4x5x2x1(
                playlistKey,
                lastFocusedCategoryKey,
                onTopBoundaryFocusChanged,
                categoryHasHadFocus,
            )
        }
        val playlistOnLongClick = remember(lockedGroupKeys, category) {
            CategorySidebarCategorySidebarClosure23x1x5x1x4x5x3x1(
                category,
                lockedGroupKeys,
                menuSelectArmed,
                activeMenu,
            )
        }
        SidebarRow(
            label = playlistLabel,
            count = playlistCount,
            icon = playlistIcon,
            selected = playlistSelected,
            contentVisible = contentVisible,
            onClick = playlistOnClick,
            onFocusChanged = playlistFocusHandler,
            onLongClick = playlistOnLongClick,
            isLocked = playlistLocked,
            indentDp = playlistIndent,
            focusRequester = categoryRequester
        )
    }
}
