/*
 * Shows a dialog for picking one multiview tile: a search field, optional filter chips and a list
 * of rows. The dialog itself holds the query, the opened group and the active tab. Favorites and
 * groups are produced in the background from the catalog. Rows are then rebuilt from all of these
 * whenever any of their keys changes. Two effects react to the results: one when the favorites
 * arrive, which can set the tab, and one when the rows change, which handles focus. Back leaves an
 * opened group before it closes the picker.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zenvaria.tv.R

@Composable
fun MultiviewPicker(
    title: String,
    emptyText: String,
    tiles: List<MultiviewTile>,
    catalog: MultiviewChannelCatalog?,
    favorites: Set<String>,
    onClose: () -> Unit,
    onSelect: (MultiviewTile) -> Unit,
) {
    // The text typed into the search field. It starts empty, so the chips and the unfiltered rows
    // show on first open.
    val query = remember { mutableStateOf("") }
    // The name of the opened group, or null at the top level. Back and every tab chip reset it to
    // null.
    val selectedGroup = remember { mutableStateOf<String?>(null) }

    // With the platform default width turned off, the Column's own 640dp cap and fillMaxWidth
    // decide how wide the dialog is.
    Dialog(
        onDismissRequest = { onPickerBackClick(onClose, selectedGroup, query) },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Stays null until the producer for the current catalog reports a result. A null value
        // differs from an empty list, which means it is loaded but has no favorites.
        val favoritesState = produceState<List<EnrichedChannel>?>(
            null,
            catalog,
            remember(catalog) { MultiviewPickerMultiviewPickerFavoritesClosure2x2x1(catalog) },
        )
        // Starts as an empty list, so the groups chip reads a count of zero until the producer
        // publishes the real groups.
        val groupsState = produceState<List<MultiviewGroup>>(
            emptyList(),
            catalog,
            remember(catalog) { MultiviewPickerMultiviewPickerGroupsClosure2x2x1(catalog) },
        )

        // True only for a non-null catalog whose groupChannels is neither null nor empty. It
        // decides whether the group chip appears.
        val hasChannels = catalog != null && !catalog.groupChannels.isNullOrEmpty()
        // Null until something chooses a tab. The chips compare against it, so none of them looks
        // selected while it is null.
        val tab = remember { mutableStateOf<PickerTab?>(null) }
        // Runs again each time the favorites value changes. The closure gets the tab state, so a
        // late favorites load can still change the tab.
        LaunchedEffect(
            favoritesState.value,
            remember(favoritesState, hasChannels) {
                MultiviewPickerMultiviewPickerClosure2x1x1(hasChannels, favoritesState, tab)
            },
        )

        // Null means the rows are still being built. The producer is remembered separately, while
        // the listed values are the keys that restart it.
        val rowsState = produceState<List<PickerRow>?>(
            null,
            query.value,
            tab.value,
            selectedGroup.value,
            favoritesState.value,
            groupsState.value,
            tiles,
            catalog,
            producer = remember(catalog, tiles, favoritesState, groupsState, favorites) {
                MultiviewPickerMultiviewPickerRowsClosure2x2x1(
                    query,
                    selectedGroup,
                    catalog,
                    tiles,
                    tab,
                    favoritesState,
                    groupsState,
                    favorites,
                )
            },
        )

        // Focus handles for the first list row and for the search field. The row effect below uses
        // both of them.
        val firstRowFocus = remember { FocusRequester() }
        val searchFocus = remember { FocusRequester() }
        // A shared flag that both the row effect and addPickerRows receive, so the two can
        // coordinate focus when the rows change.
        val restoreFocus = remember { mutableStateOf(false) }
        // Runs again whenever a new rows list is published, for example after each keystroke or a
        // chip change.
        LaunchedEffect(
            rowsState.value,
            remember(rowsState) {
                MultiviewPickerMultiviewPickerClosure2x2x1(rowsState, restoreFocus, firstRowFocus, searchFocus)
            },
        )

        // The first padding is an outer margin outside the clipped panel. The second padding
        // insets the content inside the border.
        Column(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxWidth()
                .padding(24.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(LiveColors.panel)
                .border(1.dp, LiveColors.dividerStrong, RoundedCornerShape(14.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = LiveColors.fg, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)

            // The placeholder reads "channels" when a catalog exists and "games" otherwise.
            // focusRequester is applied to the text field itself, not to its surrounding row.
            PickerSearchField(
                searchText = query.value,
                onQueryChange = { query.value = it },
                placeholder = stringResource(
                    if (catalog != null) R.string.multiview_search_channels else R.string.multiview_search_games,
                ),
                modifier = Modifier.focusRequester(searchFocus),
            )

            // Chips appear only for a catalog and only while the search is blank. Typing hides
            // them.
            if (catalog != null && query.value.isBlank()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    addFilterChips(hasChannels, favoritesState, tab, selectedGroup, groupsState, this)
                }
            }

            val current = rowsState.value
            when {
                // A fixed 120dp box holds the dialog's height while the rows are loading, so the
                // panel does not collapse and then jump.
                current == null -> Box(
                    Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                )
                current.isEmpty() -> {
                    // The message echoes the trimmed query. For example, "  news " is shown as
                    // "news". A blank query falls back to the caller's emptyText.
                    val message = if (!query.value.isBlank()) {
                        stringResource(R.string.multiview_no_results, query.value.trim())
                    } else {
                        emptyText
                    }
                    Text(
                        message,
                        modifier = Modifier.padding(vertical = 12.dp),
                        color = LiveColors.fgDim,
                        fontSize = 13.sp,
                    )
                    // A Close row is offered because an empty list leaves nothing else in the
                    // dialog to focus or click.
                    MultiviewMenuRow(stringResource(R.string.close), Icons.Default.Close, Modifier, onClose)
                }
                else -> LazyColumn(
                    modifier = Modifier.heightIn(max = 400.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    addPickerRows(current, firstRowFocus, catalog, onSelect, selectedGroup, restoreFocus, this)
                }
            }
        }
    }
}

// Back first leaves an opened group while the search is blank, otherwise closes the picker.
private fun onPickerBackClick(onClose: () -> Unit, selectedGroup: MutableState<String?>, query: MutableState<String>) {
    // For example, with a group "Sports" open and an empty query, Back only clears the group and
    // the dialog stays open. With the query "ab", it closes the picker.
    if (selectedGroup.value != null && query.value.isBlank()) {
        selectedGroup.value = null
    } else {
        onClose()
    }
}

/**
 * Builds up to three chips. Favorites appears only when at least one favorite has loaded. The
 * group chip appears only when hasChannels is true. The groups chip is always added.
 */
private fun addFilterChips(
    hasChannels: Boolean,
    favoritesState: State<List<EnrichedChannel>?>,
    tab: MutableState<PickerTab?>,
    selectedGroup: MutableState<String?>,
    groupsState: State<List<MultiviewGroup>>,
    scope: LazyListScope,
) {
    // A null (still loading) favorites list counts as zero, so its chip stays hidden until the
    // favorites arrive.
    val favoriteCount = favoritesState.value?.size ?: 0
    if (favoriteCount > 0) {
        scope.item(key = "fav") {
            buildFavoritesChip(favoriteCount, tab, selectedGroup, this)
        }
    }
    if (hasChannels) {
        scope.item(key = "group") {
            buildGroupChip(tab, selectedGroup, this)
        }
    }
    scope.item(key = "groups") {
        buildGroupsChip(groupsState, tab, selectedGroup, this)
    }
}

/**
 * Each tab selector also clears the opened group, so switching tabs always starts at that tab's
 * top level.
 */
private fun selectFavoritesTab(tab: MutableState<PickerTab?>, selectedGroup: MutableState<String?>) {
    tab.value = PickerTab.Favorites
    selectedGroup.value = null
}
private fun selectGroupTab(tab: MutableState<PickerTab?>, selectedGroup: MutableState<String?>) {
    tab.value = PickerTab.Group
    selectedGroup.value = null
}
private fun selectGroupsTab(tab: MutableState<PickerTab?>, selectedGroup: MutableState<String?>) {
    tab.value = PickerTab.Groups
    selectedGroup.value = null
}

@Composable
private fun buildGroupChip(tab: MutableState<PickerTab?>, selectedGroup: MutableState<String?>, scope: LazyItemScope) {
    val selected = tab.value == PickerTab.Group
    PickerChip(
        label = stringResource(R.string.multiview_filter_group),
        selected = selected,
        onClick = { selectGroupTab(tab, selectedGroup) },
    )
}

@Composable
private fun buildGroupsChip(groups: State<List<MultiviewGroup>>, tab: MutableState<PickerTab?>, selectedGroup: MutableState<String?>, scope: LazyItemScope) {
    // Its label carries the current group count, which is zero until groupsState is filled.
    val selected = tab.value == PickerTab.Groups
    PickerChip(
        label = stringResource(R.string.multiview_filter_groups, groups.value.size),
        selected = selected,
        onClick = { selectGroupsTab(tab, selectedGroup) },
    )
}

@Composable
private fun buildFavoritesChip(size: Int, tab: MutableState<PickerTab?>, selectedGroup: MutableState<String?>, scope: LazyItemScope) {
    val selected = tab.value == PickerTab.Favorites
    PickerChip(
        label = stringResource(R.string.multiview_filter_favorites, size),
        selected = selected,
        onClick = { selectFavoritesTab(tab, selectedGroup) },
    )
}

/**
 * Adds one lazy item per row and keys each item by row.key. Those keys must be unique within rows,
 * because LazyColumn rejects duplicate keys. The item content is built per index and gets the
 * focus requester, the focus flag and the group state.
 */
private fun addPickerRows(
    rows: List<PickerRow>,
    firstRowFocus: FocusRequester,
    catalog: MultiviewChannelCatalog?,
    onSelect: (MultiviewTile) -> Unit,
    selectedGroup: MutableState<String?>,
    restoreFocus: MutableState<Boolean>,
    scope: LazyListScope,
) {
    scope.items(
        count = rows.size,
        key = MultiviewPickerMultiviewPickerLambdaInlinedItemsIndexedDefaultClosure7x16x2x0x1(
            { _: Int, row: PickerRow -> row.key },
            rows,
        ),
        contentType = MultiviewPickerMultiviewPickerLambdaInlinedItemsIndexedDefaultClosure7x16x2x0x2(rows),
        itemContent = { index: Int ->
            MultiviewPickerMultiviewPickerLambdaInlinedItemsIndexedDefaultClosure7x16x2x0x3(
                rows,
                firstRowFocus,
                catalog,
                onSelect,
                selectedGroup,
                restoreFocus,
            ).invoke(this, index)
        },
    )
}

// A focused chip turns into a white pill with dark text.
@Composable
private fun PickerChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    // Focus takes precedence over selection. A focused chip is white whether or not it is
    // selected, a selected unfocused chip is raised, and any other chip is transparent.
    val background = when {
        focused.value -> Color.White
        selected -> LiveColors.panelRaised
        else -> Color.Transparent
    }
    // A white border marks both selection and focus. Only the fill tells the two apart.
    val borderColor = if (selected || focused.value) Color.White else LiveColors.dividerStrong
    // RoundedCornerShape(50) rounds the corners at 50 percent, which makes a pill. onFocusChanged
    // sits before clickable so that it sees the focus of the clickable below it.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(background)
            .border(1.dp, borderColor, RoundedCornerShape(50))
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
    ) {
        // Selection is also shown by weight (SemiBold versus Normal). This keeps it visible when
        // focus turns the chip white.
        Text(
            label,
            color = if (focused.value) Color.Black else LiveColors.fg,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
        )
    }
}

// A focused row turns white with dark text.
@Composable
internal fun PickerListRow(
    title: String,
    subtitle: String?,
    modifier: Modifier,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Uses the same focus-tracking pattern as PickerChip. The white fill and dark text depend only
    // on focus, never on any selection.
    val focused = remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused.value) Color.White else Color.Transparent)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        leading?.invoke()
        // The weight lets the text column take the leftover width, so leading and trailing keep
        // their own size while long titles ellipsize.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = if (focused.value) Color.Black else LiveColors.fg,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or blank subtitle is left out entirely, so a title-only row stays vertically
            // centered within its 52dp minimum height.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    subtitle,
                    color = if (focused.value) Color(0xFF3A3A3A) else LiveColors.fgDim,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        trailing?.invoke()
    }
}

@Composable
private fun PickerSearchField(
    searchText: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier,
) {
    // Tracks hasFocus rather than isFocused, so the border reacts to focus anywhere within the
    // text field.
    val focused = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(LiveColors.panelDeep)
            .border(
                if (focused.value) 2.dp else 1.dp,
                if (focused.value) LiveColors.focusRing else LiveColors.divider,
                RoundedCornerShape(10.dp),
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp), tint = LiveColors.fgDim)
        Box(modifier = Modifier.weight(1f)) {
            // The placeholder sits under the text field in the same Box. It shows only while the
            // text is exactly empty, so a single space hides it.
            if (searchText.isEmpty()) {
                Text(placeholder, color = LiveColors.fgMute, fontSize = 14.sp, maxLines = 1)
            }
            // The caller's modifier goes here instead of on the Row, so the dialog's searchFocus
            // requester targets the editable field.
            BasicTextField(
                value = searchText,
                onValueChange = onQueryChange,
                modifier = modifier
                    .fillMaxWidth()
                    .onFocusChanged { focused.value = it.hasFocus },
                singleLine = true,
                textStyle = TextStyle(color = LiveColors.fg, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {}),
                cursorBrush = SolidColor(LiveColors.focusRing),
            )
        }
        // The clear icon appears only when there is text. Tapping it sends an empty string through
        // the same onQueryChange path as typing does.
        if (searchText.isNotEmpty()) {
            Icon(
                Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp).clip(RoundedCornerShape(9.dp)).clickable { onQueryChange("") },
                tint = LiveColors.fgDim,
            )
        }
    }
}
