/*
 * Shows a modal picker where each row adds the current item to one personal list or removes it
 * from that list. The caller owns the choices, the loading flag and the set of in-flight list
 * keys, and it gets toggles and dismissals back through callbacks. On touch devices the picker is
 * a bottom sheet with tappable rows over a scrim that closes on tap. On a remote it is a
 * fixed-width top panel: the scrim holds focus and moves one local highlight index with the D-pad,
 * and an effect scrolls the lazy list to that index. ListChoiceRow draws each row from the flags
 * the parent computes for it.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.util.LocalDeviceType

/**
 * "Add to list" picker. A full-screen scrim that dismisses on tap/Back (touch) or Back/Escape
 * (remote) over a panel listing the user's personal lists; each row shows membership and
 * toggles on tap. The panel stays open across toggles so several lists can be changed in one
 * visit.
 */
@Composable
fun ListPickerMenu(
    title: String,
    isLoading: Boolean,
    choices: List<PersonalListsRepository.Choice>,
    pendingKeys: Set<String>,
    onToggle: (PersonalListsRepository.Choice) -> Unit,
    onDismiss: () -> Unit
) {
    // Read once per composition; every layout and input branch below depends on it.
    val isTouch = LocalDeviceType.current.isTouchDevice
    // Index into choices of the remote highlight, starting at 0. The key handler keeps it in
    // range, but it is not reset when choices shrink, so reads go through coerceIn and getOrNull.
    // For example, if it is 4 and the list drops to 3 items, the scroll targets index 2, no row
    // matches the highlight, and Enter does nothing until Up brings the index back in range.
    var focusedIndex by remember { mutableIntStateOf(0) }
    val focusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    // Provider captions appear only when the lists come from more than one provider. Two lists
    // from one provider plus one from another give a set size of 2, so captions show. An empty
    // list gives 0, so they don't.
    val hasMixedProviders = choices.map { it.list.provider }.toSet().size > 1

    // Keyed on Unit, so this runs once on entry. runCatching swallows a failed focus request
    // instead of letting it escape the effect.
    LaunchedEffect(Unit) {
        if (!isTouch) runCatching { focusRequester.requestFocus() }
    }

    // Moving the remote's focus has to scroll the highlighted row into view, so a long list
    // doesn't leave the focused row off-screen.
    LaunchedEffect(focusedIndex, choices.size) {
        // The emptiness check is required because lastIndex is -1 on an empty list, and
        // coerceIn(0, -1) throws.
        if (choices.isNotEmpty()) listState.animateScrollToItem(focusedIndex.coerceIn(0, choices.lastIndex))
    }

    // Closes the picker on system Back in both touch and remote modes.
    BackHandler(onBack = onDismiss)

    // On touch the scrim itself is the tap-to-close surface; on a remote it takes focus and
    // drives the list with the D-pad.
    val scrimModifier = Modifier
        .fillMaxSize()
        .zIndex(60f)
        .background(Color.Black.copy(alpha = 0.5f))
        .then(
            if (isTouch) {
                // A null indication with its own interaction source means a tap on the scrim
                // closes the picker without a ripple.
                Modifier
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onDismiss
                    )
            } else {
                // The requester is attached before focusable so the effect above can focus this
                // node. onPreviewKeyEvent sees keys before any row can react to them.
                Modifier
                    .focusRequester(focusRequester)
                    .focusable()
                    .onPreviewKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown) {
                            when (event.key) {
                                Key.DirectionUp -> {
                                    // Up stops at the first row without wrapping. The event is
                                    // still consumed, so focus search can't leave the scrim.
                                    if (focusedIndex > 0) focusedIndex -= 1
                                    true
                                }
                                Key.DirectionDown -> {
                                    // On an empty list lastIndex is -1, so the index stays at 0.
                                    if (focusedIndex < choices.lastIndex) focusedIndex += 1
                                    true
                                }
                                Key.Enter, Key.DirectionCenter -> {
                                    // Does nothing when the index has no row. The panel stays open
                                    // after a toggle.
                                    choices.getOrNull(focusedIndex)?.let(onToggle)
                                    true
                                }
                                Key.Back, Key.Escape -> {
                                    // Escape gives a keyboard the same exit as Back.
                                    onDismiss(); true
                                }
                                else -> false
                            }
                        } else {
                            false
                        }
                    }
            }
        )

    // Touch anchors the sheet to the bottom of the screen, and a remote anchors the panel to the
    // top.
    Box(
        modifier = scrimModifier,
        contentAlignment = if (isTouch) Alignment.BottomCenter else Alignment.TopCenter
    ) {
        Column(
            modifier = if (isTouch) {
                Modifier
                    .fillMaxWidth()
                    .background(BackgroundElevated, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { })
                    .padding(top = 16.dp, bottom = LocalBottomBarHeight.current + 24.dp)
                    .padding(horizontal = 16.dp)
            } else {
                // The remote panel is a fixed 420dp wide and sits 110dp below the top, since it
                // isn't a full-width sheet.
                Modifier
                    .padding(top = 110.dp)
                    .width(420.dp)
                    .background(BackgroundElevated, RoundedCornerShape(8.dp))
                    .padding(20.dp)
            }
        ) {
            Text(
                text = stringResource(R.string.list_add_to),
                color = TextPrimary,
                style = ZenvariaTypography.sectionTitle
            )
            Text(
                text = title,
                color = TextSecondary,
                maxLines = 1,
                style = ZenvariaTypography.body
            )
            // A fixed gap between the header and the body.
            Box(modifier = Modifier.size(14.dp))

            // Loading is checked first, so an empty choices list shows the spinner while loading
            // and the empty message only after loading ends.
            if (isLoading) {
                Row(
                    modifier = Modifier.padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = TextSecondary
                    )
                    Text(
                        text = stringResource(R.string.list_picker_loading),
                        color = TextSecondary,
                        style = ZenvariaTypography.body
                    )
                }
            } else if (choices.isEmpty()) {
                Text(
                    text = stringResource(R.string.list_picker_empty),
                    color = TextSecondary,
                    style = ZenvariaTypography.body,
                    modifier = Modifier.padding(vertical = 12.dp)
                )
            } else {
                // Capped at 420dp so long lists scroll inside the panel. listState is the same
                // state the scroll effect drives.
                LazyColumn(
                    state = listState,
                    modifier = Modifier.heightIn(max = 420.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Rows are keyed by list.key so each row keeps its identity when choices
                    // change. Keys must be unique, because LazyColumn rejects duplicate keys.
                    itemsIndexed(choices, key = { _, choice -> choice.list.key }) { index, choice ->
                        ListChoiceRow(
                            choice = choice,
                            showProviderLabel = hasMixedProviders,
                            isPending = choice.list.key in pendingKeys,
                            isFocused = !isTouch && index == focusedIndex,
                            onToggle = { onToggle(choice) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one list row. An icon slot shows a spinner while that list's change is pending, a check
 * when the item is already in the list and a plus when it isn't. Beside it are the list title and
 * an optional provider caption, and the row inverts to black on white when the remote highlight is
 * on it.
 */
@Composable
private fun ListChoiceRow(
    choice: PersonalListsRepository.Choice,
    showProviderLabel: Boolean,
    isPending: Boolean,
    isFocused: Boolean,
    onToggle: () -> Unit
) {
    // The highlighted row gets a white fill, so its text and spinner switch to black to stay
    // readable.
    val contentColor = if (isFocused) Color.Black else TextPrimary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isFocused) Color.White else Color.Transparent,
                RoundedCornerShape(8.dp)
            )
            .border(
                if (isFocused) 0.dp else 1.dp,
                if (isFocused) Color.Transparent else Color.White.copy(alpha = 0.1f),
                RoundedCornerShape(8.dp)
            )
            .heightIn(min = 48.dp)
            .clickable(onClick = onToggle)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(modifier = Modifier.size(22.dp), contentAlignment = Alignment.Center) {
            // The spinner sits in the same 22dp box as the icon, so the title doesn't shift while
            // a toggle is in flight.
            if (isPending) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = contentColor,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    imageVector = if (choice.contains) Icons.Default.Check else Icons.Default.Add,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (isFocused) Color.Black else if (choice.contains) TextPrimary else TextSecondary
                )
            }
        }
        // The weight gives the text all width left after the icon, and the title is cut to one
        // line.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = choice.list.title,
                color = contentColor,
                maxLines = 1,
                style = ZenvariaTypography.body
            )
            // The caption shows only when the parent found lists from more than one provider.
            if (showProviderLabel) {
                Text(
                    text = choice.list.provider.label,
                    color = if (isFocused) Color.Black.copy(alpha = 0.6f) else TextSecondary,
                    style = ZenvariaTypography.caption
                )
            }
        }
    }
}
