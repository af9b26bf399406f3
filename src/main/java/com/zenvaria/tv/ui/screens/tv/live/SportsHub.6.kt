package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One row of the sports rail: a focus-driven background, a nudge animation, a leading icon, a label,
// detail text, a count and an optional chevron.
@Composable
private fun SportsRailItem(
    entry: SportsRailEntry,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val isFocused = focused
    // Focus outranks selection: a focused row is solid white whether or not it is selected, and a
    // selected, unfocused row gets a faint white tint.
    val bg by animateColorAsState(
        targetValue = when {
            isFocused -> Color.White
            entry.selected -> Color.White.copy(alpha = 0.11f)
            else -> Color.Transparent
        },
        animationSpec = tween(140),
        label = "sports-rail-bg",
    )
    // Focused rows switch to a white background, so text goes dark to stay readable; otherwise the
    // theme colors apply.
    val fg = if (isFocused) Color(0xFF0B0B0D) else LiveColors.fg
    val fgDim = if (isFocused) Color(0xFF45454C) else LiveColors.fgDim
    // Nudge runs 0 to 1 on focus; the graphicsLayer below turns it into a shift of up to 3dp,
    // without changing layout.
    val nudge by animateFloatAsState(
        targetValue = if (isFocused) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 500f),
        label = "sports-rail-nudge",
    )
    val shape = RoundedCornerShape(10.dp)
    // The accent bar marks selection only while the row is unfocused, since the white focus
    // background already shows it.
    val showAccent = entry.selected && !isFocused
    // Order matters: clip comes before background so the fill takes the rounded shape, and the
    // outer padding sits outside the clip so the gap between rows stays unfilled.
    Row(
        modifier = modifier
            .graphicsLayer { translationX = 3.dp.toPx() * nudge }
            .padding(vertical = 2.dp)
            .fillMaxWidth()
            .heightIn(min = if (entry.detail != null) 48.dp else 40.dp)
            .clip(shape)
            .background(bg)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The bar is always laid out, only made transparent, so labels line up whether or not a
        // row is selected.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(22.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (showAccent) Color.White else Color.Transparent),
        )
        Spacer(Modifier.width(7.dp))
        // Only one leading visual is drawn, in priority order sport, live dot, icon; if none is
        // set, nothing fills the slot.
        when {
            entry.sport != null -> SportsThumb(entry.sport, 24.dp)
            entry.liveDot -> Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    Modifier
                        .size(9.dp)
                        .background(LiveColors.liveRed, CircleShape)
                )
            }
            entry.icon != null -> Icon(entry.icon, null, modifier = Modifier.size(20.dp), tint = fg)
        }
        Column(
            modifier = Modifier.weight(1f).padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = entry.label,
                fontSize = 14.sp,
                fontWeight = if (entry.selected || isFocused) FontWeight.SemiBold else FontWeight.Medium,
                color = fg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 17.sp,
            )
            // The second line appears only when detail or live detail exists, matching the taller
            // 48dp minimum chosen above (40dp when detail is null).
            if (entry.detail != null || entry.liveDetail != null) {
                Row(verticalAlignment = Alignment.Top) {
                    if (entry.detail != null) {
                        // With fill = false, a short detail takes only its width, so the live text
                        // sits right after it; a long detail ellipsizes and leaves room for the
                        // live text.
                        Text(
                            text = entry.detail,
                            fontSize = 11.sp,
                            color = fgDim,
                            modifier = Modifier.weight(1f, fill = false),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            lineHeight = 14.sp,
                        )
                    }
                    if (entry.liveDetail != null) {
                        // The separator is added only when detail precedes it; the red is darker
                        // on the white focus background for contrast.
                        Text(
                            text = (if (entry.detail != null) " · " else "") + entry.liveDetail,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = if (isFocused) Color(0xFFC62828) else Color(0xFFFF6B60),
                            maxLines = 1,
                            lineHeight = 14.sp,
                        )
                    }
                }
            }
        }
        if (entry.count != null) {
            Text(
                text = entry.count.toString(),
                fontSize = 12.sp,
                color = fgDim,
                modifier = Modifier.padding(start = 6.dp)
            )
        }
        if (entry.chevron) {
            Icon(
                Icons.Filled.ExpandMore,
                null,
                modifier = Modifier.padding(start = 4.dp).size(18.dp),
                tint = fg,
            )
        }
    }
}
