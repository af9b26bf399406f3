/*
 * Draws the live TV category sidebar as one lazy list: a search entry, then top categories, all
 * categories and optional per-playlist sections. Each row is built by SidebarRow with a focus
 * requester from rememberCategoryRequester. CategorySidebar remembers state that it shares with
 * the row closures: the requester map, the last focused key, whether any category has had focus,
 * and the open menu with its select-armed flag. Opening a row's menu stores a CategoryMenuState,
 * from which the action list is rebuilt and drawn as an overlay panel. A preview key handler on
 * the box receives those actions and the menu state before the rows see any key.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.screens.tv.FAVORITES_GROUP
import kotlinx.coroutines.Job

/** The open context menu of a category row and the action its focus is on. */
data class CategoryMenuState(
    val category: LiveCategory,
    val locked: Boolean,
    val fromFavorites: Boolean,
    val focusedIndex: Int = 0,
)

/** One action of a category's context menu. */
class CategoryMenuAction(val label: String, val run: () -> Unit)

/** Marks that a category row has had focus; a category row is never the sidebar's top boundary. */
internal fun onCategoryFocused(onTopBoundaryFocusChanged: (Boolean) -> Unit, categoryHasHadFocusState: MutableState<Boolean>) {
    categoryHasHadFocusState.value = true
    /**
     * Reporting false here pairs with the search entry, which reports true when it takes focus, so
     * the flag tracks whether focus sits on the search entry or on a category.
     */
    onTopBoundaryFocusChanged(false)
}

internal fun setLastFocusedCategoryKey(lastFocusedCategoryKeyState: MutableState<String?>, key: String) {
    lastFocusedCategoryKeyState.value = key
}

/** Opens [category]'s menu on its first action; a select key still held from the press that opened it is not armed. */
internal fun openCategoryMenu(
    lockedGroupKeys: Set<String>,
    menuSelectArmedState: MutableState<Boolean>,
    activeMenuState: MutableState<CategoryMenuState?>,
    category: LiveCategory,
    fromFavorites: Boolean,
) {
    menuSelectArmedState.value = false
    // The new state keeps the default focusedIndex of 0, so the favourite toggle is focused first;
    // the locked flag is computed once here and does not follow later changes to lockedGroupKeys
    // while the menu stays open.
    activeMenuState.value = CategoryMenuState(category, isCategoryLocked(lockedGroupKeys, category), fromFavorites)
}

internal fun runActiveMenuAction(actions: List<CategoryMenuAction>, index: Int) {
    // An out-of-range index does nothing instead of throwing: with five actions (0 to 4), index 5
    // gives null from getOrNull and nothing runs.
    actions.getOrNull(index)?.run?.invoke()
}

/** A playlist group is locked under its "playlist::group" key, any other category under its id. */
internal fun isCategoryLocked(lockedGroupKeys: Set<String>, category: LiveCategory): Boolean {
    val group = category.playlistGroupName ?: return category.id in lockedGroupKeys
    // A missing playlist id still builds a key, with an empty playlist part, and in this branch
    // the category's own id is never checked.
    return PlaylistGroupKey.build(category.playlistId.orEmpty(), group) in lockedGroupKeys
}

/**
 * Only the favourites category gets the star; every other category, playlist groups included, gets
 * the folder.
 */
internal fun iconFor(category: LiveCategory): ImageVector =
    if (category.id == FAVORITES_GROUP) Icons.Filled.Star else Icons.Filled.Folder

internal fun containsId(category: LiveCategory, id: String?): Boolean = category.containsId(id)

/** The group name and playlist a menu's category stands for. */
private fun groupOf(menuState: CategoryMenuState): String =
    menuState.category.playlistGroupName ?: menuState.category.id

/** Runs a group action and closes the menu (hide). */
fun invokeMenuCallback(function: (String, String?) -> Unit, menuState: CategoryMenuState, activeMenuState: MutableState<CategoryMenuState?>): Any {
    // The callback receives the group name, or the category id when there is no group name,
    // together with the playlist id, which may be null.
    function(groupOf(menuState), menuState.category.playlistId)
    // Clearing the state removes the panel, because CategorySidebar draws it only while the menu
    // state is non-null.
    activeMenuState.value = null
    return Unit
}

/** Runs a group action and keeps the menu open on it, so the group can be moved again (move up). */
fun applyMenuCallback(function: (String, String?) -> Unit, menuState: CategoryMenuState, activeMenuState: MutableState<CategoryMenuState?>): Any {
    // activeMenuState is accepted but left untouched, so the panel stays open with the same
    // focused action.
    function(groupOf(menuState), menuState.category.playlistId)
    return Unit
}

/** Runs a group action and keeps the menu open on it (move down). */
fun dispatchMenuCallback(function: (String, String?) -> Unit, menuState: CategoryMenuState, activeMenuState: MutableState<CategoryMenuState?>): Any {
    // As in applyMenuCallback, the menu state is not cleared, so repeated presses can keep moving
    // the same group.
    function(groupOf(menuState), menuState.category.playlistId)
    return Unit
}

/** Runs a group action and closes the menu (move to top). */
fun forwardMenuCallback(function: (String, String?) -> Unit, menuState: CategoryMenuState, activeMenuState: MutableState<CategoryMenuState?>): Any {
    function(groupOf(menuState), menuState.category.playlistId)
    // Clearing the state closes the panel after the group has moved to the top.
    activeMenuState.value = null
    return Unit
}

/**
 * The focus requester of a category row: the selected category's row takes
 * [selectedCategoryFocusRequester], the first row [firstCategoryFocusRequester], any other its own.
 * While the row is composed it is registered in [categoryFocusRequesters] under its key and id.
 */
@Composable
internal fun rememberCategoryRequester(
    focusKey: String,
    categoryId: String?,
    selectedId: String?,
    isFirst: Boolean,
    selectedCategoryFocusRequester: FocusRequester,
    firstCategoryFocusRequester: FocusRequester?,
    categoryFocusRequesters: MutableMap<String, FocusRequester>,
): FocusRequester {
    // The own requester is remembered per focusKey, so a row whose key changes gets a fresh
    // requester.
    val own = remember(focusKey) { FocusRequester() }
    // Selection wins over position: a first row that is also the selected one takes
    // selectedCategoryFocusRequester.
    val requester = when {
        // A null id never matches, even when selectedId is also null.
        categoryId != null && categoryId == selectedId -> selectedCategoryFocusRequester
        isFirst && firstCategoryFocusRequester != null -> firstCategoryFocusRequester
        else -> own
    }
    // Because requester is an effect key, a row that switches requesters when the selection moves
    // disposes its old registration and registers again.
    DisposableEffect(focusKey, requester, categoryId) {
        // The row is registered under its focus key and, when it has an id, under that id as well,
        // so it can be found either way.
        categoryFocusRequesters[focusKey] = requester
        categoryId?.let { categoryFocusRequesters[it] = requester }
        // The disposal handler is given the same map, keys and requester that were registered
        // above.
        CategorySidebarRememberCategoryRequesterLambdaInlinedOnDisposeClosure1x0x1(categoryFocusRequesters, focusKey, requester, categoryId)
    }
    return requester
}

/**
 * One row of the sidebar: icon (or flag), label and channel count, an expand mark or a lock. OK
 * clicks it; holding OK or the menu key runs [onLongClick]; a tap clicks and a long press runs it too.
 */
@Composable
internal fun SidebarRow(
    label: String,
    count: Int,
    icon: ImageVector?,
    selected: Boolean,
    contentVisible: Boolean,
    onClick: () -> Unit,
    onFocusChanged: () -> Unit,
    focusRequester: FocusRequester,
    flagEmoji: String? = null,
    indentDp: Dp = 0.dp,
    fontSize: TextUnit = 13.sp,
    showExpand: Boolean = false,
    expanded: Boolean = false,
    isLocked: Boolean = false,
    onLongClick: (() -> Unit)? = null,
) {
    // This scope belongs to the row's composition and is handed to the key handler together with
    // the long-press job state.
    val scope = rememberCoroutineScope()
    // The job, the select-pressed flag and the long-press-triggered flag are remembered so they
    // persist between key down and key up across recompositions; the key handler receives all
    // three.
    val longPressJob = remember { mutableStateOf<Job?>(null) }
    val selectPressed = remember { mutableStateOf(false) }
    val longPressTriggered = remember { mutableStateOf(false) }
    val focused = remember { mutableStateOf(false) }
    // pointerInput is keyed on Unit, so its block is never restarted; reading the callbacks
    // through updated state lets taps and long presses reach the latest lambdas anyway.
    val currentClick = rememberUpdatedState(onClick)
    val currentLongClick = rememberUpdatedState(onLongClick)
    val accent = liveAccent()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = indentDp)
            .clip(RoundedCornerShape(8.dp))
            .background(
                when {
                    // Focus takes precedence over selection, so a selected row that is focused
                    // shows the focus background.
                    focused.value -> LiveColors.focusBg
                    selected -> LiveColors.panelRaised
                    else -> LiveColors.panel
                }
            )
            .focusRequester(focusRequester)
            .onFocusChanged {
                // Every change updates the highlight, but the callback runs only on gaining focus,
                // never on losing it.
                focused.value = it.isFocused
                if (it.isFocused) onFocusChanged()
            }
            .onKeyEvent(CategorySidebarSidebarRowClosure1x3x1(onLongClick, scope, onClick, longPressJob, selectPressed, longPressTriggered))
            .pointerInput(Unit, CategorySidebarSidebarRowClosure1x4x1(currentLongClick, currentClick))
            .semantics(mergeDescendants = true) { onClick { currentClick.value(); true } }
            .focusable()
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One tint is used for the icon, lock, count and expand mark; focus wins, then selection
        // uses the accent, and otherwise the tint is dim.
        val tint = if (focused.value) LiveColors.bg else if (selected) accent else LiveColors.fgDim
        // A flag takes precedence over the icon; with neither, the row has no leading mark.
        if (flagEmoji != null) {
            Text(flagEmoji, fontSize = fontSize)
        } else if (icon != null) {
            Icon(icon, null, Modifier.size(18.dp), tint)
        }
        // When content is hidden, only the icon or flag is drawn; the label, lock, count and
        // expand mark are all left out.
        if (contentVisible) {
            Spacer(Modifier.width(10.dp))
            // A weight of 1 gives the label all the remaining width, which keeps the count and
            // marks at the end and cuts a long label to one ellipsized line.
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = if (focused.value) LiveColors.bg else LiveColors.fg,
                fontSize = fontSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The lock appears before the count and only for rows the caller marks as locked.
            if (isLocked) Icon(Icons.Filled.Lock, null, Modifier.size(14.dp), tint)
            Text(count.toString(), color = tint, style = LiveType.numberMono, modifier = Modifier.padding(start = 6.dp))
            // ExpandLess is shown when the row is expanded and ExpandMore when it is collapsed.
            if (showExpand) Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null, Modifier.size(16.dp), tint)
        }
    }
}

/**
 * The live TV category sidebar: the channel search entry, the top categories (favourite channels)
 * and every category with its context menu (favourite, hide, move). Right leaves it for the guide;
 * while a menu is open the D-pad moves through the menu's actions.
 */
@Composable
fun CategorySidebar(
    topCategories: List<LiveCategory>,
    categories: List<LiveCategory>,
    selectedId: String?,
    favoriteIds: Set<String>,
    lockedGroupKeys: Set<String>,
    selectedCategoryFocusRequester: FocusRequester,
    onSelect: (String) -> Unit,
    onSearch: () -> Unit,
    onMoveRight: () -> Unit,
    onTopBoundaryFocusChanged: (Boolean) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onToggleHidden: (String, String?) -> Unit,
    onMoveUp: (String, String?) -> Unit,
    onMoveDown: (String, String?) -> Unit,
    onMoveToTop: (String, String?) -> Unit,
    modifier: Modifier = Modifier,
    playlistSections: List<PlaylistCategorySection> = emptyList(),
    contentVisible: Boolean = true,
) {
    // A plain map rather than state, so registering requesters never triggers recomposition; rows
    // put entries in it through rememberCategoryRequester.
    val categoryFocusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    // The same requester is passed to the rows of every list; the closures decide which row counts
    // as first.
    val firstCategoryFocusRequester = remember { FocusRequester() }
    // Only the top categories receive this expansion state.
    val expandedAll = remember { mutableStateOf(false) }
    val lastFocusedCategoryKey = remember { mutableStateOf<String?>(null) }
    val categoryHasHadFocus = remember { mutableStateOf(false) }
    // The preview key handler and the row closures share this flag with openCategoryMenu, which
    // resets it each time a menu opens.
    val menuSelectArmed = remember { mutableStateOf(false) }
    val activeMenu = remember { mutableStateOf<CategoryMenuState?>(null) }
    // Rows receive the selected id as a non-null string, which is empty when nothing is selected.
    val selected = selectedId.orEmpty()
    // The menu is read once per composition, so the action list and the panel are built from the
    // same state.
    val menu = activeMenu.value
    // Labels are resolved during composition so that the action lambdas capture plain strings.
    val hideLabel = stringResource(R.string.live_menu_hide_category)
    val favoriteAddLabel = stringResource(R.string.live_menu_favorite_add)
    val favoriteRemoveLabel = stringResource(R.string.live_menu_favorite_remove)
    val moveTopLabel = stringResource(R.string.live_menu_move_top)
    val moveUpLabel = stringResource(R.string.live_menu_move_up)
    val moveDownLabel = stringResource(R.string.live_menu_move_down)
    // The list is rebuilt whenever the menu state changes, including its focusedIndex since the
    // state is a data class, or when the favourites change, so the add or remove label stays
    // current.
    val activeMenuActions = remember(menu, favoriteIds) {
        if (menu == null) {
            emptyList()
        } else {
            // The same rule as groupOf: a playlist category is favoured by its group name, any
            // other by its id, so "News" already in favoriteIds gets the remove label.
            val group = menu.category.playlistGroupName ?: menu.category.id
            listOf(
                CategoryMenuAction(if (group in favoriteIds) favoriteRemoveLabel else favoriteAddLabel) {
                    // The favourite action closes the menu itself rather than going through the
                    // invoker.
                    onToggleFavorite(group)
                    activeMenu.value = null
                },
                CategoryMenuAction(hideLabel, { CategorySidebarInvoker(onToggleHidden, menu, activeMenu, 0).invoke() }),
                CategoryMenuAction(moveTopLabel, { CategorySidebarInvoker(onMoveToTop, menu, activeMenu, 3).invoke() }),
                CategoryMenuAction(moveUpLabel, { CategorySidebarInvoker(onMoveUp, menu, activeMenu, 1).invoke() }),
                CategoryMenuAction(moveDownLabel, { CategorySidebarInvoker(onMoveDown, menu, activeMenu, 2).invoke() }),
            )
        }
    }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val selectTop: (String) -> Unit = onSelect
    // onPreviewKeyEvent on the enclosing box sees each key before the focused row's own
    // onKeyEvent, so an open menu can take the D-pad and select keys first.
    Box(
        modifier = modifier
            .testTag("live-tv-categories")
            .onPreviewKeyEvent(CategorySidebarCategorySidebarClosure21x1(isRtl, activeMenuActions, onMoveRight, activeMenu, menuSelectArmed))
    ) {
        // Item order is fixed: search, top categories, all categories, then one block per playlist
        // section.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            item(key = "search", contentType = "CategorySidebar.search") {
                // Focus on the search entry reports true, meaning focus is at the sidebar's top
                // boundary.
                SearchEntry(onClick = onSearch, onFocused = { onTopBoundaryFocusChanged(true) })
            }
            // Each list prefixes its keys, so a category in two lists gets distinct keys; "sports"
            // becomes "top:sports" and "global:sports", since duplicate keys in a LazyColumn
            // throw.
            val key = { _: Int, category: LiveCategory -> "top:${category.id}" }
            items(
                count = topCategories.size,
                key = CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x1(key, topCategories),
                contentType = CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x2(topCategories),
                itemContent = { index: Int ->
                    CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x3(
                        topCategories, selected, selectedCategoryFocusRequester, firstCategoryFocusRequester,
                        categoryFocusRequesters, contentVisible, expandedAll, selectTop, onSelect,
                        onTopBoundaryFocusChanged, lastFocusedCategoryKey, categoryHasHadFocus,
                    ).invoke(this, index)
                },
            )
            // Keys here carry the "global:" prefix so they never collide with the top list's keys.
            val globalKey = { _: Int, category: LiveCategory -> "global:${category.id}" }
            items(
                count = categories.size,
                key = CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x4(globalKey, categories),
                contentType = CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x5(categories),
                itemContent = { index: Int ->
                    CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x6(
                        categories, selected, selectedCategoryFocusRequester, firstCategoryFocusRequester,
                        categoryFocusRequesters, contentVisible, onSelect, onTopBoundaryFocusChanged, lockedGroupKeys,
                        lastFocusedCategoryKey, categoryHasHadFocus, menuSelectArmed, activeMenu,
                    ).invoke(this, index)
                },
            )
            // With several playlists each one lists its own categories, and a menu acts on that playlist's group.
            playlistSections.forEach { section ->
                item(key = "section:${section.id}", contentType = "CategorySidebar.sectionHeader") {
                    // The section header shows the label and count, for example "Main · 12", and
                    // it is not focusable.
                    Text(
                        "${section.label} · ${section.count}",
                        color = LiveColors.fgMute,
                        style = LiveType.catLabel,
                        modifier = Modifier.padding(start = 12.dp, top = 10.dp, bottom = 2.dp),
                    )
                }
                // Keys include the section id, so a category id shared by two playlists stays
                // unique, as in "playlist:a:sports" and "playlist:b:sports".
                val sectionKey = { _: Int, category: LiveCategory -> "playlist:${section.id}:${category.id}" }
                items(
                    count = section.categories.size,
                    key = CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x3x1(sectionKey, section.categories),
                    contentType = CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x3x2(section.categories),
                    itemContent = { index: Int ->
                        CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x3x3(
                            section.categories, section, selected, selectedCategoryFocusRequester, firstCategoryFocusRequester,
                            categoryFocusRequesters, contentVisible, onSelect, onTopBoundaryFocusChanged, lockedGroupKeys,
                            lastFocusedCategoryKey, categoryHasHadFocus, menuSelectArmed, activeMenu,
                        ).invoke(this, index)
                    },
                )
            }
        }
        // The panel is drawn only when a menu is open and its actions are built; it comes after
        // the list in the Box, so it is drawn over the list at the centre.
        if (menu != null && activeMenuActions.isNotEmpty()) {
            CategoryMenuPanel(menu, activeMenuActions, Modifier.align(Alignment.Center))
        }
    }
}

/** The channel search entry at the top of the sidebar. */
@Composable
private fun SearchEntry(onClick: () -> Unit, onFocused: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    // This reuses the row key handler with no long-press action and its own remembered states, so
    // select acts as a plain click here.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused.value) LiveColors.focusBg else LiveColors.panelDeep)
            .onFocusChanged {
                focused.value = it.isFocused
                // The callback runs only when the entry gains focus.
                if (it.isFocused) onFocused()
            }
            .onKeyEvent(CategorySidebarSidebarRowClosure1x3x1(null, rememberCoroutineScope(), onClick, remember { mutableStateOf(null) }, remember { mutableStateOf(false) }, remember { mutableStateOf(false) }))
            .pointerInput(Unit, CategorySidebarSearchEntryClosure7x1(onClick))
            .semantics(mergeDescendants = true) { onClick { onClick(); true } }
            .focusable()
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The search entry never has a selected state, so focus is the only thing that changes its
        // tint.
        val tint = if (focused.value) LiveColors.bg else LiveColors.fgDim
        Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint)
        Spacer(Modifier.width(10.dp))
        Text(stringResource(R.string.live_hint_search), color = tint, fontSize = 13.sp)
    }
}

/** The open category menu: its category and actions, the focused one lit. */
@Composable
private fun CategoryMenuPanel(menu: CategoryMenuState, actions: List<CategoryMenuAction>, modifier: Modifier) {
    // The panel has a fixed width of 240 dp, whatever the width of the sidebar.
    Column(
        modifier = modifier
            .width(240.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(LiveColors.panelRaised)
            .padding(8.dp)
    ) {
        // The header names the category that the actions apply to.
        Text(
            liveCategoryDisplayLabel(menu.category),
            color = LiveColors.fgDim,
            style = LiveType.catLabel,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        )
        // Only the action at focusedIndex is lit; with the order favourite, hide, top, up, down,
        // index 2 lights the move-to-top action.
        actions.forEachIndexed { index, action ->
            val focused = index == menu.focusedIndex
            // Action rows carry no focus modifier, so which one is lit comes only from
            // focusedIndex; an accessibility click runs the action directly.
            Text(
                action.label,
                color = if (focused) LiveColors.bg else LiveColors.fg,
                fontSize = 13.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (focused) LiveColors.focusBg else LiveColors.panelRaised)
                    .semantics { onClick { action.run(); true } }
                    .padding(horizontal = 10.dp, vertical = 8.dp),
            )
        }
    }
}
