package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import java.util.Locale

@Composable
private fun SportsJumpChipView(
    chip: SportsJumpChip,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // This is written by onFocusChanged below and drives the scale, colours and weight of this
    // chip only.
    var focused by remember { mutableStateOf(false) }
    // The focused chip grows by 6% over 150 ms. graphicsLayer scaling does not change the measured
    // size, so neighbours do not shift.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.06f else 1f,
        animationSpec = tween(150, easing = FastOutSlowInEasing),
        label = "sports-jump-scale",
    )
    val textColor = if (focused) Color(0xFF0B0B0D) else LiveColors.fg
    val bg = when {
        focused -> Color.White
        selected -> Color.White.copy(alpha = 0.18f)
        else -> Color.White.copy(alpha = 0.07f)
    }
    // The border marks the selected chip only while unfocused; when focused, the solid white
    // background already distinguishes it.
    val borderColor = when {
        selected && !focused -> Color.White.copy(alpha = 0.35f)
        else -> Color.Transparent
    }
    Row(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .height(30.dp)
            .clip(RoundedCornerShape(50))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(50))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (chip.live) {
            Box(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(7.dp)
                    .background(LiveColors.liveRed, CircleShape),
            )
        }
        Text(
            text = chip.label,
            color = textColor,
            fontSize = 12.sp,
            fontWeight = if (focused || selected) FontWeight.SemiBold else FontWeight.Medium,
            lineHeight = 14.sp,
            maxLines = 1,
        )
        // A zero or negative count shows no number, so empty categories render as a label only.
        if (chip.count > 0) {
            Text(
                text = chip.count.toString(),
                modifier = Modifier.padding(start = 6.dp),
                color = if (focused) Color(0xFF45454C) else LiveColors.fgMute,
                fontSize = 11.sp,
            )
        }
    }
}

@Composable
fun SportsJumpChips(
    chips: List<SportsJumpChip>,
    selectedId: String,
    title: String,
    focusRequester: FocusRequester,
    onSelect: (String) -> Unit,
    onUp: () -> Unit,
    onDown: () -> Unit,
    onLeftEdge: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 18.dp, top = 6.dp, bottom = 2.dp)
            .testTag("sports-jump"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title is uppercased with the device's default locale, so locale-specific casing
        // rules apply.
        Text(
            text = title.uppercase(Locale.getDefault()),
            modifier = Modifier.padding(end = 10.dp),
            color = LiveColors.fgMute,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.2.sp,
            maxLines = 1,
        )
        // The chips scroll horizontally inside the row while the title stays fixed, so a long list
        // never pushes the title off screen.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            chips.forEachIndexed { index, chip ->
                key(chip.rowId) {
                    SportsJumpChipView(
                        chip = chip,
                        selected = chip.rowId == selectedId,
                        modifier = Modifier.then(
                            if (index == 0) {
                                // Only the first chip carries the external FocusRequester, so
                                // requesting focus on this row always lands on its leading chip.
                                // With an empty list nothing is attached, and requesting focus has
                                // no target.
                                Modifier.focusRequester(focusRequester)
                            } else {
                                Modifier
                            }
                        ).onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // Keys are mapped through mirrorHorizontalForRtl first, so the
                            // Left/Right branches below are written for LTR. With isRtl true, the
                            // physical key pressed is swapped before matching.
                            when (mirrorHorizontalForRtl(event.key, isRtl)) {
                                // Up and Down are always consumed and delegated, so vertical
                                // movement never falls to Compose's default focus search from
                                // inside the chip strip.
                                Key.DirectionUp -> {
                                    onUp()
                                    true
                                }
                                Key.DirectionDown -> {
                                    onDown()
                                    true
                                }
                                // Only the first chip hands Left to onLeftEdge and consumes it. On
                                // any other chip, returning false lets the default focus search
                                // move to the previous chip.
                                Key.DirectionLeft -> if (index == 0) {
                                    onLeftEdge()
                                    true
                                } else {
                                    false
                                }
                                // Swallow Right on the last chip so focus stays in the row.
                                Key.DirectionRight -> index == chips.lastIndex
                                else -> false
                            }
                        }.testTag("sports-jump-${chip.rowId}"),
                        onClick = { onSelect(chip.rowId) },
                    )
                }
            }
        }
    }
}
