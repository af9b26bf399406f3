/*
 * Shows a dimmed full-screen channel search whose results are recomputed as the query changes,
 * with focus moving between one text field and a lazy list of result rows. Each edit stores the
 * raw text in query. An effect keyed on the query, channels and guide map then trims and
 * lowercases it, waits 150 ms and computes a fresh result list off the main thread through
 * SearchOverlaySearchOverlayClosure3x1x4. The field's key handler receives the results, keyboard,
 * list state, scope and first-result requester that focusFirstResult takes, and each row's content
 * receives fieldFocus for the way back. Back or Escape anywhere calls onDismiss.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The channel search over the live screen: a query field and the channels whose number, name,
 * guide titles, genre or country match it, best first. Down from the field enters the results,
 * Up from the first result returns to the field; picking a result hands its channel on.
 */
@Composable
fun SearchOverlay(
    channels: List<EnrichedChannel>,
    nowNext: Map<String, IptvNowNext>,
    onPick: (EnrichedChannel) -> Unit,
    onDismiss: () -> Unit,
) {
    // The raw text as typed; the field shows it untrimmed, and trimming happens only for the
    // search.
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<SearchResult>>(emptyList()) }
    // fieldFocus is requested on first composition and handed to each row's content;
    // firstResultFocus goes to the field's key handler and to the rows.
    val fieldFocus = remember { FocusRequester() }
    val firstResultFocus = remember { FocusRequester() }
    // The list state is shared with the field's key handler, so the list can be scrolled back to
    // its top before the first result is focused.
    val resultListState = rememberLazyListState()
    // Coroutines launched from key handlers run in this scope and are cancelled when the overlay
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // This can be null; the field's handler then gets NoKeyboard instead.
    val keyboardController = LocalSoftwareKeyboardController.current
    val isCompact = LocalDeviceType.current.isTouchDevice
    // labels is not a key of the search effect, so whichever search run starts next picks it up.
    val labels = GuideMatchLabels(now = stringResource(R.string.live_search_now))

    // requestFocus throws when its requester is attached to nothing; runCatching keeps a failed
    // first focus from ending the overlay.
    LaunchedEffect(Unit) { runCatching { fieldFocus.requestFocus() } }
    // Typing is debounced; an empty query lists nothing.
    LaunchedEffect(query.value, channels, nowNext) {
        // Example: a query of "  BBC " searches as "bbc".
        val q = query.value.trim().lowercase()
        // The empty case returns before the delay, so clearing the field empties the list at once.
        if (q.isEmpty()) {
            results.value = emptyList()
            return@LaunchedEffect
        }
        // A new query restarts this effect and cancels the delay: three keys typed within 150 ms
        // start one search, not three.
        delay(150)
        // The search runs on Dispatchers.Default. If the effect is cancelled while it runs,
        // withContext resumes with the cancellation and the older list is never written.
        results.value = withContext(Dispatchers.Default) {
            SearchOverlaySearchOverlayClosure3x1x4(channels, nowNext, q, labels).invoke(this)
        }
    }

    // The scrim's pointer handler is built from onDismiss; the panel below has a pointer handler
    // of its own.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .pointerInput(Unit, SearchOverlaySearchOverlayClosure5x1(onDismiss))
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && (event.key == Key.Back || event.key == Key.Escape)) {
                    onDismiss()
                    // Consuming the key stops it from reaching the field or the rows.
                    true
                } else {
                    // All other keys go on to the focused child.
                    false
                }
            },
        contentAlignment = Alignment.TopCenter,
    ) {
        // The panel is at most 720dp wide; clip comes before background so the fill has round
        // corners.
        Column(
            modifier = Modifier
                .padding(top = 48.dp)
                .widthIn(max = 720.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(LiveColors.panel)
                .border(1.dp, LiveColors.dividerStrong, RoundedCornerShape(14.dp))
                .pointerInput(Unit, SearchOverlaySearchOverlayClosure6x1x1)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Read once and used both as the placeholder and as the field's content description.
            val fieldLabel = stringResource(R.string.live_label_search_channels)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(LiveColors.panelDeep)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp), tint = LiveColors.fgDim)
                Box(modifier = Modifier.weight(1f)) {
                    // The placeholder sits under the field in the same Box and disappears once the
                    // query has a character.
                    if (query.value.isEmpty()) {
                        Text(fieldLabel, color = LiveColors.fgMute, fontSize = 14.sp, maxLines = 1)
                    }
                    // The field's key handler gets keyboardController ?: NoKeyboard, so it always
                    // has a controller to call.
                    BasicTextField(
                        value = query.value,
                        onValueChange = { query.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { contentDescription = fieldLabel }
                            .focusRequester(fieldFocus)
                            .onPreviewKeyEvent(
                                SearchOverlaySearchOverlayClosure6x2x1x2x1(
                                    results, keyboardController ?: NoKeyboard, resultListState, coroutineScope, firstResultFocus,
                                ),
                            ),
                        singleLine = true,
                        textStyle = TextStyle(color = LiveColors.fg, fontSize = 14.sp),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        cursorBrush = SolidColor(LiveColors.focusRing),
                    )
                }
            }
            // Read once, so the key, content type and item content all index the same list within
            // a frame.
            val items = results.value
            // Past 480dp the results scroll.
            LazyColumn(
                state = resultListState,
                modifier = Modifier.heightIn(max = 480.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Results are keyed by channel id, and lazy list keys must be unique, so a channel
                // may appear in the results only once.
                items(
                    count = items.size,
                    key = SearchOverlaySearchOverlayLambdaInlinedItemsClosure18x1x1x0x1({ it.channel.id }, items),
                    contentType = SearchOverlaySearchOverlayLambdaInlinedItemsClosure18x1x1x0x2({ null }, items),
                    itemContent = { index: Int ->
                        SearchOverlaySearchOverlayLambdaInlinedItemsClosure18x1x1x0x3(
                            items, firstResultFocus, onPick, isCompact, results, fieldFocus,
                        ).invoke(this, index)
                    },
                )
            }
        }
    }
}

/** Used where the window offers no software keyboard: there is nothing to hide or show. */
private object NoKeyboard : SoftwareKeyboardController {
    /**
     * Both do nothing, so callers never need a null check.
     */
    override fun show() {}
    override fun hide() {}
}

/** Leaves the search field for the first result: the keyboard goes, the list returns to its top. */
internal fun focusFirstResult(
    keyboardController: SoftwareKeyboardController,
    resultListState: LazyListState,
    coroutineScope: CoroutineScope,
    results: MutableState<List<SearchResult>>,
    firstResultFocus: FocusRequester,
) {
    // With no results, the keyboard stays up and focus stays in the field.
    if (results.value.isEmpty()) return
    // The keyboard is hidden before focus leaves the field.
    keyboardController.hide()
    coroutineScope.launch {
        // Scrolling to item 0 first composes the first row, so its requester is attached before
        // focus is requested.
        resultListState.scrollToItem(0)
        // The request may still fail if the results changed in the meantime; the failure is
        // dropped.
        runCatching { firstResultFocus.requestFocus() }
    }
}

/**
 * One search result: the channel's logo, number and name, and the guide programme that matched.
 * On the first row Up calls [focusRequester], which returns focus to the search field.
 */
@Composable
internal fun SearchResultRow(
    channel: EnrichedChannel,
    matchText: String?,
    onClick: (EnrichedChannel) -> Unit,
    focusRequester: (() -> Unit)?,
    showInfoButton: Boolean,
    modifier: Modifier,
) {
    // Per-row focus flag; it switches the background and the text colours.
    val focused = remember { mutableStateOf(false) }
    // onFocusChanged and onPreviewKeyEvent come before clickable, so they observe its focus and
    // see its key events first.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused.value) LiveColors.focusBg else Color.Transparent)
            .onFocusChanged { focused.value = it.isFocused }
            .onPreviewKeyEvent { event ->
                if (focusRequester != null && event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
                    // Only a row given a focusRequester handles Up; the key is consumed so the
                    // default focus search does not also move.
                    focusRequester()
                    true
                } else {
                    // Other keys, and Up on other rows, go on to clickable and the default focus
                    // moves.
                    false
                }
            }
            .clickable { onClick(channel) }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ChannelLogo(channel, 28.dp, Modifier.size(width = 48.dp, height = 32.dp))
        Text(
            channel.number.toString(),
            color = if (focused.value) Color.Black else LiveColors.fgDim,
            style = LiveType.numberMono,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                channel.name,
                color = if (focused.value) Color.Black else LiveColors.fg,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // isNullOrBlank hides the line for null, empty and whitespace-only text.
            if (!matchText.isNullOrBlank()) {
                Text(
                    matchText,
                    color = if (focused.value) Color(0xFF3A3A3A) else LiveColors.fgDim,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The info icon is only drawn and has no click of its own; a click anywhere on the row
        // calls onClick.
        if (showInfoButton) {
            Icon(
                Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (focused.value) Color.Black else LiveColors.fgDim,
            )
        }
    }
}
