package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Hero panel of the sports hub: artwork on the start side, the focused event's texts and the action rail.
 */
@Composable
fun SportsHero(
    event: SportsGuideEvent,
    league: String,
    status: String,
    live: Boolean,
    summaryLine: String?,
    badges: List<String>,
    explainLabel: String,
    scoreLine: SportsScoreLine?,
    artworkWidthFraction: Float,
    actions: List<SportsHeroAction>,
    primaryActionFocusRequester: FocusRequester,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    onTertiaryAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The rail receives isRtl read here, from the hero's own composition, so both sides of the
    // panel share one direction.
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl
    val heroHeight = SportsHeroHeight
    // The vertical padding of 6 dp on each side is the 12 dp subtracted when sizing the artwork
    // below; change both together or the artwork stops matching 16:9.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(heroHeight)
            .padding(horizontal = 18.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(LiveColors.panel)
            .testTag("sports-focus-preview"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Crossfade keys on the whole event value, so any change to an equal-id event that makes
        // it unequal also crossfades the artwork, unlike the text fade below.
        Crossfade(
            targetState = event,
            animationSpec = tween(220),
            // 16:9 artwork sized from the inner height (hero height minus the vertical padding)
            modifier = Modifier
                .fillMaxHeight()
                .width((heroHeight - 12.dp) * 16f / 9f)
                .clip(RoundedCornerShape(topStart = 14.dp, bottomStart = 14.dp)),
            label = "sports-hero-art"
        ) { current ->
            scoreCard(event = current, scoreLine = scoreLine, live = live, status = status)
        }
        // weight(1f) gives the text column whatever width the fixed-width artwork leaves;
        // SpaceBetween pins the texts to the top and the action rail to the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(start = 18.dp, top = 10.dp, end = 16.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            val textFade = remember { Animatable(1f) }
            // Keyed on event.id, so the text block fades in again only when the focused event
            // changes; recompositions for the same event (status, score or badge updates) leave
            // the alpha at 1.
            LaunchedEffect(event.id) {
                // Snapping to 0 first makes every event change restart from fully hidden, even if
                // the previous fade was still running when focus moved on.
                textFade.snapTo(0f)
                textFade.animateTo(1f, tween(240, easing = FastOutSlowInEasing))
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.graphicsLayer { alpha = textFade.value; translationX = (1f - textFade.value) * 6f }
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The league is uppercased with the device's default locale, so
                    // locale-specific case rules apply to the label.
                    Text(
                        text = league.uppercase(Locale.getDefault()),
                        color = LiveColors.fg,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                        lineHeight = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .widthIn(max = 260.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.White.copy(alpha = 0.12f))
                            .padding(horizontal = 6.dp, vertical = 3.dp)
                    )
                    // Live events use a fixed red status color; all others use the dimmed
                    // foreground.
                    Text(
                        text = status,
                        color = if (live) Color(0xFFFF6B60) else LiveColors.fgDim,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        modifier = Modifier.padding(start = 10.dp)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 6.dp)
                ) {
                    // weight with fill = false lets the title shrink and ellipsize only when the
                    // score needs room, without stretching a short title across the row.
                    Text(
                        text = event.displayTitle(),
                        color = LiveColors.fg,
                        fontSize = 20.sp,
                        lineHeight = 24.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .testTag("sports-focus-preview-title")
                    )
                    // The score is drawn only when a score line exists, so events without one show
                    // the title alone.
                    if (scoreLine != null) {
                        Text(
                            text = scoreLine.text(),
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .testTag("sports-focus-preview-score")
                        )
                    }
                }
                // A null summary drops the line entirely instead of leaving an empty 3 dp gap plus
                // text height.
                if (summaryLine != null) {
                    Text(
                        text = summaryLine,
                        color = LiveColors.fgDim,
                        fontSize = 12.sp,
                        lineHeight = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 3.dp)
                    )
                }
                // With no badges the explain label is hidden too; it only introduces badges.
                if (badges.isNotEmpty()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(top = 5.dp)
                    ) {
                        Text(text = explainLabel, color = LiveColors.fgMute, fontSize = 11.sp, maxLines = 1)
                        // At most two badges are drawn so the row fits the hero; each is also
                        // capped at 150 dp wide.
                        badges.take(2).forEach { badge ->
                            Text(
                                text = badge,
                                color = LiveColors.fg,
                                fontSize = 11.sp,
                                lineHeight = 13.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier
                                    .padding(start = 6.dp)
                                    .widthIn(max = 150.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color.White.copy(alpha = 0.1f))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                            )
                        }
                        // The remainder is counted, not listed: five badges show two chips and
                        // "+3".
                        if (badges.size > 2) {
                            Text(
                                text = "+${badges.size - 2}",
                                color = LiveColors.fgDim,
                                fontSize = 11.sp,
                                modifier = Modifier.padding(start = 6.dp)
                            )
                        }
                    }
                }
            }
            // BoxWithConstraints gives the rail the constraints left at the bottom of the column.
            BoxWithConstraints {
                SportsHeroActionRail(
                    actions = actions,
                    artworkWidthFraction = artworkWidthFraction,
                    primaryActionFocusRequester = primaryActionFocusRequester,
                    isRtl = isRtl,
                    onPrimaryAction = onPrimaryAction,
                    onSecondaryAction = onSecondaryAction,
                    onTertiaryAction = onTertiaryAction
                )
            }
        }
    }
}
