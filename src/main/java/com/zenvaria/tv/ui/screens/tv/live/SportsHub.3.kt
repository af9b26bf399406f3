package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Match details kept as display strings; sortTime is the only numeric field and the only one
 * usable for ordering.
 */
data class SportsMatch(
    val id: String,
    val title: String,
    val home: SportsTeam,
    val away: SportsTeam,
    val score: String,
    val clock: String,
    val status: String,
    val league: String,
    val venue: String,
    val logoUrl: String,
    val formUrl: String,
    val isLive: Boolean,
    val isFinished: Boolean,
    val isLiveGame: Boolean,
    val isPostponed: Boolean,
    val isDateUnknown: Boolean,
    val isEarlier: Boolean,
    val isFormWin: Boolean,
    val sortTime: Long
)

data class SportsTeam(
    val name: String,
    val score: String,
    val result: String,
    val action: String,
    val logoUrl: String = ""
)

data class SportsChannel(
    val id: String,
    val title: String,
    val requestUrl: String,
    val epgChannelId: String,
    val season: String,
    val subcategory: String,
    val logo: String,
    val searchName: String
)

/**
 * Describes one pill button; primary gives the red fill and wider padding, active gives a tinted
 * fill and outline, and iconOnly hides the label.
 */
internal data class SportsHeroAction(
    val label: String,
    val icon: ImageVector,
    val primary: Boolean,
    val active: Boolean,
    val iconOnly: Boolean = false,
    val onClick: () -> Unit
)

@Composable
private fun SportsHeroButton(action: SportsHeroAction, modifier: Modifier) {
    /**
     * Focus is tracked by hand through onFocusChanged, and both the scale and the colours depend
     * on it.
     */
    var isFocused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    /**
     * Press state comes from the same interaction source passed to clickable below; a separate
     * source would never report presses.
     */
    val isPressed by interactionSource.collectIsPressedAsState()
    // Shrinks while pressed, grows while focused
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else if (isFocused) 1.06f else 1f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 600f),
        label = "sports-hero-button"
    )
    /**
     * Focus outranks primary and active, so a focused primary button turns white rather than red;
     * the 140 ms tween keeps focus moves between buttons smooth.
     */
    val backgroundColor by animateColorAsState(
        targetValue = when {
            isFocused -> Color.White
            action.primary -> LiveColors.LiveRed
            action.active -> Color.White.copy(alpha = 0.2f)
            else -> Color.White.copy(alpha = 0.08f)
        },
        animationSpec = tween(durationMillis = 140),
        label = "sports-hero-button-bg"
    )
    /**
     * Content flips to near-black only while focused, because the focused background is solid
     * white and white content would vanish.
     */
    val contentColor = if (isFocused) Color(0xFF0B0B0D) else Color.White

    /**
     * Scale is applied in graphicsLayer, so growing to 1.06 draws over neighbours without changing
     * layout size or shifting the row.
     */
    Row(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .height(38.dp)
            .then(if (action.iconOnly) Modifier.widthIn(min = 38.dp) else Modifier)
            .clip(RoundedCornerShape(50))
            .background(backgroundColor)
            .border(
                1.dp,
                if (action.active && !isFocused) Color.White.copy(alpha = 0.4f) else Color.Transparent,
                RoundedCornerShape(50)
            )
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = action.onClick
            )
            .padding(
                horizontal = if (action.iconOnly) 10.dp else if (action.primary) 18.dp else 14.dp
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is always drawn, and takes the same tint as the label.
        Icon(
            imageVector = action.icon,
            contentDescription = if (action.iconOnly) action.label else null,
            modifier = Modifier.size(18.dp),
            tint = contentColor
        )
        // Icon-only buttons show no text, so the label is used as the icon's content description
        // instead; labelled buttons pass null to avoid announcing it twice.
        if (!action.iconOnly) {
            // Long labels are capped at 180 dp and cut to one ellipsized line so the pill keeps
            // its 38 dp height.
            Text(
                text = action.label,
                modifier = Modifier
                    .padding(start = 7.dp)
                    .widthIn(max = 180.dp),
                color = contentColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
