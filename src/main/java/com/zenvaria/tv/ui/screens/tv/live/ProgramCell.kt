/*
 * ProgramCell draws one EPG programme as a box of fixed width and row height, either through the
 * canvas path or by composing it. The composed path builds one modifier chain that draws the
 * background, the live progress bar and the reminder dot, and handles focus, D-pad keys, taps and
 * accessibility text. Inside that chain a column shows the title row, an optional synopsis and a
 * time row, each gated by width and height thresholds. Focus is tracked locally and turns the cell
 * white with black text. Badge draws the small pill used for the archive and "new" markers.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.util.LocalDeviceType

/**
 * A single EPG programme cell: title with an optional "new" or archive badge,
 * an optional synopsis line and the start time with the duration.
 *
 * Non-interactive cells on non-touch devices that are shorter than 60 dp are
 * drawn by [ChannelProgrammeCanvas] when the layout is left-to-right.
 */
@Composable
fun ProgramCell(
    program: IptvProgram,
    nowMs: Long,
    width: Dp,
    isLive: Boolean,
    isPast: Boolean,
    isSelected: Boolean,
    interactive: Boolean = true,
    showContent: Boolean = true,
    isArchiveAvailable: Boolean = false,
    hasReminder: Boolean = false,
    onClick: () -> Unit,
    onFocused: () -> Unit = {},
    onKeyLeft: () -> Boolean = { false },
    onKeyRight: () -> Boolean = { false },
    onKeyUp: () -> Boolean = { false },
    onKeyDown: () -> Boolean = { false },
    rowHeight: Dp = LiveDims.epgRowHeight,
    titleOffsetPx: () -> Int = { 0 },
    focusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    // Touch mode also decides whether non-interactive composed cells still get tap handling.
    val isTouchMode = LocalDeviceType.current.isTouchDevice
    // Small, non-interactive cells are drawn on a canvas instead of being composed.
    val drawOnCanvas = !interactive && !isTouchMode && rowHeight < 60.dp &&
        LocalLayoutDirection.current == LayoutDirection.Ltr
    if (drawOnCanvas) {
        // Arguments are passed positionally, so their order has to follow the callee's parameter
        // list; progress is computed only for live programmes.
        ChannelProgrammeCanvas(
            program,
            width,
            rowHeight,
            isLive,
            isPast,
            isArchiveAvailable,
            titleOffsetPx,
            onClick,
            modifier,
            if (isLive) liveProgrammeProgress(program, nowMs) else 0f,
            hasReminder,
        )
        // Because of this early return, the remembered focus and alpha state below exists only
        // while the cell is composed rather than drawn.
        return
    }

    val isRtlContent = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The tap detector is keyed on Unit and never restarts, so it and the semantics action read
    // the latest onClick through this state.
    val clickAction by rememberUpdatedState(onClick)
    // Only onFocusChanged writes this, so it stays false for non-interactive cells.
    var isFocused by remember { mutableStateOf(false) }
    val baseBg = when {
        isLive -> LiveColors.focusBg
        else -> LiveColors.panel
    }
    // Focus overrides the live highlight: any focused cell becomes white, whether or not it is
    // live.
    val bg = if (isFocused) Color.White else baseBg
    // Non-live cells get 0, which the drawBehind check treats as "no progress bar".
    val progress = if (isLive) liveProgrammeProgress(program, nowMs) else 0f
    val accent = liveAccent()
    val programTextColor = when {
        isFocused -> Color.Black
        else -> LiveColors.fg
    }
    val dimTextColor = if (isFocused) Color.Black.copy(alpha = 0.7f) else LiveColors.fgDim
    val mutedTextColor = if (isFocused) Color.Black.copy(alpha = 0.65f) else LiveColors.fgMute
    // Past cells without an archive fade to 0.55 while unfocused and return to full opacity within
    // 90 ms when focused; other cells target 1.
    val cellAlpha = animateFloatAsState(
        targetValue = if (isPast && !isFocused && !isArchiveAvailable) 0.55f else 1f,
        animationSpec = tween(durationMillis = 90),
        label = "program-cell-alpha",
    )
    // Modifier order matters: the outer 1 dp padding leaves a gap between neighbouring cells that
    // the background does not cover, and the final 6/2 dp padding insets only the content.
    // Semantics are cleared and replaced so a screen reader reads the title, start time and any
    // non-blank description as one node.
    val cellModifier = modifier
        .height(rowHeight)
        .width(width)
        .padding(horizontal = 1.dp, vertical = 1.dp)
        .then(
            if (isPast && !isArchiveAvailable) {
                // The alpha is read inside the layer block, so the fade changes the drawing
                // without recomposing the cell.
                Modifier.graphicsLayer { alpha = cellAlpha.value }
            } else {
                Modifier
            }
        )
        .then(
            if (interactive && focusRequester != null) {
                // The requester is attached only to interactive cells, so non-interactive ones
                // cannot be focused through it.
                Modifier.focusRequester(focusRequester)
            } else {
                Modifier
            }
        )
        .then(
            if (interactive) {
                // hasFocus is true when the cell or any descendant holds focus; onFocused fires on
                // every gain of focus.
                Modifier.onFocusChanged { state ->
                    isFocused = state.hasFocus
                    if (state.hasFocus) onFocused()
                }
            } else {
                Modifier
            }
        )
        .drawBehind {
            // Drawing order is background, then progress, then the reminder dot on top; all three
            // switch to black on the white focused background.
            val radius = LiveDims.cellRadius.toPx()
            drawRoundRect(color = bg, cornerRadius = CornerRadius(radius, radius))
            if (isLive && progress > 0f) {
                drawLiveProgress(progress, if (isFocused) Color.Black else accent)
            }
            if (hasReminder) {
                drawReminderDot(if (isFocused) Color.Black else accent)
            }
        }
        .then(
            if (interactive) Modifier.focusable() else Modifier
        )
        .then(
            if (interactive) {
                // Left and right are swapped in right-to-left layouts.
                Modifier.onKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) {
                        // Key-up events pass through, so only key-down is handled; each
                        // directional callback's Boolean decides whether the event is consumed or
                        // left to an ancestor.
                        false
                    } else {
                        when (event.key) {
                            Key.DirectionLeft -> if (isRtlContent) onKeyRight() else onKeyLeft()
                            Key.DirectionRight -> if (isRtlContent) onKeyLeft() else onKeyRight()
                            Key.DirectionUp -> onKeyUp()
                            Key.DirectionDown -> onKeyDown()
                            // Select and Enter always consume the event after clicking.
                            Key.DirectionCenter, Key.Enter -> {
                                onClick()
                                true
                            }
                            else -> false
                        }
                    }
                }
            } else {
                Modifier
            }
        )
        .then(
            if (interactive || isTouchMode) {
                // Taps are enabled on touch devices even for non-interactive cells.
                Modifier.pointerInput(Unit) {
                    detectTapGestures {
                        clickAction()
                    }
                }
            } else {
                Modifier
            }
        )
        .clearAndSetSemantics {
            set(
                SemanticsProperties.Text,
                listOfNotNull(
                    AnnotatedString(program.title),
                    AnnotatedString(formatClock(program.startUtcMillis)),
                    program.description?.takeUnless { it.isBlank() }?.let { AnnotatedString(it) },
                ),
            )
            // The accessibility click reports success and uses the same latest callback as taps.
            this.onClick {
                clickAction()
                true
            }
        }
        .padding(horizontal = 6.dp, vertical = 2.dp)

    Box(modifier = cellModifier) {
        // With showContent off, the cell keeps its background, focus and input but shows no text.
        if (!showContent) return@Box

        Column(
            modifier = Modifier
                .fillMaxSize()
                // Shift the content right by the given offset, clamped to the available width.
                .layout { measurable, constraints ->
                    val offset = titleOffsetPx().coerceIn(0, constraints.maxWidth)
                    val placeable = measurable.measure(
                        constraints.copy(
                            minWidth = (constraints.minWidth - offset).coerceAtLeast(0),
                            maxWidth = (constraints.maxWidth - offset).coerceAtLeast(0),
                        )
                    )
                    layout(placeable.width + offset, placeable.height) {
                        placeable.placeRelative(offset, 0)
                    }
                },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The archive badge appears only on past cells with an archive that are at least
                // 150 dp wide.
                if (isPast && isArchiveAvailable && width >= 150.dp) {
                    Badge(
                        text = stringResource(R.string.live_badge_archive),
                        color = dimTextColor,
                        background = if (isFocused) {
                            Color.Black.copy(alpha = 0.08f)
                        } else {
                            LiveColors.panelRaised
                        },
                    )
                    Spacer(Modifier.size(6.dp))
                } else if (!isPast) {
                    val offset = nowMs - program.startUtcMillis
                    // A programme counts as new when it started within the last 24 hours
                    // (86,400,000 ms) and program.isLive reports it is not running. Future
                    // programmes give a negative offset and get no badge.
                    val isNew = offset in 0L..86_400_000L && !program.isLive(nowMs)
                    if (isNew) {
                        Badge(
                            text = stringResource(R.string.live_badge_new),
                            color = dimTextColor,
                            background = if (isFocused) {
                                Color.Black.copy(alpha = 0.08f)
                            } else {
                                LiveColors.panelRaised
                            },
                        )
                        Spacer(Modifier.size(6.dp))
                    }
                }
                // The weight lets the title fill the space left beside any badge. Cells narrower
                // than 120 dp allow two lines, since their time row is hidden.
                Text(
                    text = program.title,
                    style = LiveType.cellTitle.copy(
                        color = programTextColor,
                        fontSize = 10.sp,
                        lineHeight = 12.sp,
                    ),
                    maxLines = if (width < 120.dp) 2 else 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }

            val description = program.description
            // The synopsis appears only in cells at least 60 dp tall and 150 dp wide, and only
            // when the description has non-blank text.
            if (rowHeight >= 60.dp && width >= 150.dp && !description.isNullOrBlank()) {
                Text(
                    text = description,
                    style = LiveType.bodySynopsis.copy(
                        color = dimTextColor,
                        fontSize = 8.sp,
                        lineHeight = 10.sp,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Cells narrower than 120 dp hide the start time and the duration.
            if (width >= 120.dp) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = formatClock(program.startUtcMillis),
                        style = LiveType.timeMono.copy(
                            color = mutedTextColor,
                            fontSize = 8.sp,
                            lineHeight = 10.sp,
                        ),
                    )
                    // Integer division truncates: 90 s gives 1 minute, while 59 s gives 0 and
                    // hides the label; negative spans clamp to 0.
                    val durMin = ((program.endUtcMillis - program.startUtcMillis) / 60_000L).coerceAtLeast(0L)
                    if (durMin > 0L) {
                        Text(
                            text = stringResource(R.string.live_label_duration_min, durMin),
                            style = LiveType.timeMono.copy(
                                color = mutedTextColor,
                                fontSize = 8.sp,
                                lineHeight = 10.sp,
                            ),
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun Badge(
    text: String,
    color: Color,
    background: Color,
) {
    // Text and background colours come from the caller, so the badge follows the cell's focus
    // colours.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(background)
            .padding(horizontal = 4.dp, vertical = 0.5.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            style = LiveType.badge.copy(
                color = color,
                fontSize = 7.5.sp,
                lineHeight = 9.sp,
            ),
        )
    }
}
