/*
 * Draws the sports guide's picker: a dialog holding a scrolling list of option rows, where each
 * row tracks its own focus to choose its colours. The dialog reads the device type once to size
 * the rows and the panel for touch or remote. It also works out which option is selected and
 * builds one remembered item content that renders every lazy row index. The dialog keeps no
 * selection of its own and passes onPick and onDismiss through unchanged, so the caller decides
 * what is selected and when the dialog closes.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zenvaria.tv.util.LocalDeviceType

/** One option of the sports picker: its sport, label and detail; a live option is marked red. */
@Composable
internal fun SportsPickerRow(
    item: SportsPickerOption,
    selected: Boolean,
    touch: Boolean,
    modifier: Modifier,
    action: () -> Unit,
) {
    // Each row holds this value and only onFocusChanged below updates it. Focus outranks selection
    // for both the background and the text colour.
    var focused by remember { mutableStateOf(false) }
    // Fades between the three backgrounds over 120 ms instead of switching at once. A row that is
    // both focused and selected shows solid white, because the focused case is tested first.
    val background by animateColorAsState(
        targetValue = when {
            focused -> Color.White
            // A selected but unfocused row gets a faint 10% white wash, so the current choice
            // stays visible while focus is elsewhere.
            selected -> Color.White.copy(alpha = 0.10f)
            else -> Color.Transparent
        },
        animationSpec = tween(120),
        label = "sports-picker-row"
    )
    // Modifier order matters here. clip comes before background so the fill is rounded, and
    // onFocusChanged sits outside clickable so it sees the focus of the clickable's own target.
    // Touch devices get the taller 52 dp row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(if (touch) 52.dp else 46.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = action)
            .padding(horizontal = 12.dp)
            .testTag("sports-picker-row"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When the option has no sport, the thumbnail is left out with no gap, and the text column
        // starts at its own 10 dp padding.
        item.sport?.let { SportsThumb(it, 26.dp) }
        // weight(1f) gives the labels the width left after the thumbnail and the live badge, so
        // long text ellipsizes instead of pushing the badge off the row.
        Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
            // The text turns near-black on focus because the focused background is solid white.
            // Bold marks the selected option.
            Text(
                text = item.label,
                color = if (focused) Color(0xFF0B0B0D) else LiveColors.fg,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The detail line appears only when the option has one, so a row without it shows a
            // single centred label.
            item.detail?.let {
                Text(
                    text = it,
                    color = if (focused) Color(0xFF0B0B0D).copy(alpha = 0.7f) else LiveColors.fgDim,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The live badge is a red pill holding the localized live string. It is drawn last, so it
        // sits at the row's end.
        if (item.live) {
            Text(
                text = stringResource(R.string.live),
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(LiveColors.liveRed)
                    .padding(horizontal = 5.dp, vertical = 2.dp)
            )
        }
    }
}

/**
 * A picker over the sports guide (the day or the sport): [title] over its [options], the
 * [selectedKey] one marked and focused first; picking one calls [onPick] with its key.
 */
@Composable
internal fun SportsPickerDialog(
    title: String,
    options: List<SportsPickerOption>,
    selectedKey: String,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Read from the composition local. It decides both the row height and the panel width.
    val touch = LocalDeviceType.current.isTouchDevice
    val initial = remember { FocusRequester() }
    // Starts at 0 and is read as the panel's alpha, so the dialog stays invisible until this value
    // is raised. Only the second effect is given it.
    val shown = remember { Animatable(0f) }
    // If selectedKey matches no option, indexOfFirst gives -1, which is raised here to 0, so the
    // first row stands in. With an empty list the index is still 0.
    val selectedIndex = options.indexOfFirst { it.key == selectedKey }.coerceAtLeast(0)
    // Both effects are keyed on Unit, so each starts once when the dialog enters composition and
    // later recompositions do not restart it.
    LaunchedEffect(Unit, SportsGuideStyleSportsPickerDialogClosure1x2x1(touch, initial))
    LaunchedEffect(Unit, SportsGuideStyleSportsPickerDialogClosure1x3x1(shown))
    // Turning off the platform default width lets the Column's own 320 or 380 dp width apply.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .graphicsLayer { alpha = shown.value }
                .width(if (touch) 320.dp else 380.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(LiveColors.panel)
                .padding(14.dp)
                .testTag("sports-picker"),
        ) {
            Text(
                text = title,
                color = LiveColors.fg,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 12.dp, bottom = 8.dp),
            )
            // The per-item content is rebuilt only when one of these keys changes. initial is not
            // among the keys because it is remembered and never replaced.
            val content = remember(options, selectedKey, touch, selectedIndex, onPick) {
                SportsGuideStyleSportsPickerDialogLambdaInlinedItemsIndexedDefaultClosure0x7x0x0x3(
                    options, selectedKey, touch, selectedIndex, initial, onPick,
                )
            }
            // The list is capped at 440 dp and scrolls beyond that. Shorter lists take only the
            // height they need.
            LazyColumn(modifier = Modifier.heightIn(max = 440.dp)) {
                // Builds one item per option. The second argument is the lazy item key, taken from
                // each option's key, so option keys must be unique because Compose rejects
                // duplicate lazy keys.
                items(
                    options.size,
                    SportsGuideStyleSportsPickerDialogLambdaInlinedItemsIndexedDefaultClosure0x7x0x0x1(
                        { _, option -> (option as SportsPickerOption).key }, options,
                    ),
                    SportsGuideStyleSportsPickerDialogLambdaInlinedItemsIndexedDefaultClosure0x7x0x0x2(options),
                ) { index -> content(this, index) }
            }
        }
    }
}
