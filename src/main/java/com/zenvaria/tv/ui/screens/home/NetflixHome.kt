/*
 * Draws a focusable hero billboard for a media item as a rounded black card with an optional
 * bottom gradient scrim and a bottom-aligned column holding the title, the overview and two pill
 * buttons. The card keeps no focus state of its own. The caller passes the text, whether the card
 * is focused and which button index is selected. From those it derives the border brightness and
 * which button gets the primary style. NetflixBillboardButton hands its icon lambda the same
 * content colour as its label, so the icon and the text always share one tint. The file also holds
 * the tuning constants, the easing curve and the sentence-splitting regexes that other home-screen
 * code can reference.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.ZenvariaTypography

private const val HOME_ROW_LOAD_AHEAD_ITEMS = 12

const val NETFLIX_BILLBOARD_HISTORY = 24

private const val NETFLIX_BILLBOARD_POOL = 16

private const val NETFLIX_COLLAPSE_SETTLE_MS = 80

const val NETFLIX_HOLD_STEP_MS = 150L

private const val NETFLIX_RAIL_MORPH_MS = 280

private const val NETFLIX_RESTING_HEADING_SCALE = 0.85f

const val RANKED_ROW_ID_PREFIX = "ranked_"

private const val SHORT_OVERVIEW_MIN_CHARS = 40

/**
 * Uses control points (0.2, 0) and (0, 1), so both ends of the curve flatten and most of the
 * motion happens early, leaving a long, slow settle into the final value.
 */
internal val NetflixMotionEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

private val NETFLIX_BILLBOARD_TOP10_IDS = setOf("top10_movies_today", "top10_shows_today")

private val NETFLIX_BILLBOARD_TRENDING_IDS = setOf("trending_movies", "trending_tv")

private val NETFLIX_BILLBOARD_KIDS_IDS = setOf(
    "kids_movies",
    "kids_animated",
    "kids_shows",
    "kids_family_shows"
)

/**
 * A black shadow at 85% alpha, offset 2 px down with a 6 px blur, which lifts the white heading
 * off bright or busy artwork.
 */
private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)

/**
 * Matches a run of ".", "!", "?" or an ellipsis, plus at most one closing quote, apostrophe or
 * ")", but only when whitespace follows. In `left." Then`, the `."` matches, while a period at the
 * very end of the string does not.
 */
private val SENTENCE_END = Regex("[.!?\u2026]+[\"'\u201d\u2019)]?(?=\\s)")

/**
 * Anchored at the end of the text, it matches a single capital letter or one of the listed short
 * forms followed by a period, preceded by the start or by whitespace. So "Dr." and "J." match, but
 * "word." does not.
 */
private val ABBREVIATION = Regex("(?:^|\\s)(?:[A-Z]|Mr|Mrs|Ms|Dr|St|Jr|Sr|Vs|vs|No|U\\.S|U\\.K)\\.$")

@Composable
private fun NetflixBillboard(
    item: MediaItem,
    title: String,
    overview: String,
    billboardHeightFraction: Float,
    showScrim: Boolean,
    isFocused: Boolean,
    focusedButton: Int,
    horizontalPadding: Dp,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val density = LocalDensity.current

    val cardShape = RoundedCornerShape(16.dp)
    // The border fades between 12% and 85% white over 160 ms whenever focus changes, and reading
    // it through the delegate recomposes on each animation frame.
    val borderAlpha by animateFloatAsState(
        targetValue = if (isFocused) 0.85f else 0.12f,
        animationSpec = tween(160),
        label = "netflix-billboard-border"
    )

    Box(
        modifier = modifier
            .padding(horizontal = horizontalPadding)
            .testTag("netflix_billboard")
    ) {
        // The border is drawn first and the 3 dp padding comes before the clip. That leaves a gap
        // inside the border, and the inner radius of 13 dp (16 minus 3) keeps the inner corners
        // concentric with the outer ones.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .border(2.dp, Color.White.copy(alpha = borderAlpha), cardShape)
                .padding(3.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // The heading size tracks the measured card height: a 400 dp tall card gives 28 dp,
            // which toSp converts using the current density's font scale.
            val headingFontSize = with(density) { (maxHeight * 0.07f).toSp() }

            // Darkens the lower part of the card behind the text when requested.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithCache {
                        // The gradient runs from transparent at the top to 96% black at the bottom
                        // across the full box height, and it is painted only when showScrim is
                        // true.
                        val scrim = Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.96f))
                        )
                        onDrawBehind {
                            if (showScrim) drawRect(scrim)
                        }
                    }
            )

            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxHeight(billboardHeightFraction)
                    .padding(horizontal = 54.dp, vertical = 44.dp),
                verticalArrangement = Arrangement.Bottom
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = headingFontSize,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(shadow = NetflixTextShadow)
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = overview,
                    color = Color.White.copy(alpha = 0.9f),
                    style = ZenvariaTypography.heroDescription,
                    maxLines = if (overview.length < SHORT_OVERVIEW_MIN_CHARS) 1 else 3,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.testTag("netflix_overview_text")
                )
                Spacer(Modifier.height(24.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This button is primary only while the card is focused and focusedButton is
                    // 0. Any other index, such as -1 or 2, leaves both buttons in the secondary
                    // style.
                    NetflixBillboardButton(
                        label = context.getString(R.string.btn_watch_now_uppercase),
                        icon = { tintColor ->
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = null,
                                tint = tintColor,
                                modifier = Modifier.size(14.dp)
                            )
                        },
                        isPrimary = isFocused && focusedButton == 0
                    )
                    NetflixBillboardButton(
                        label = context.getString(R.string.btn_details_uppercase),
                        icon = { tintColor ->
                            Icon(
                                imageVector = Icons.Outlined.Info,
                                contentDescription = null,
                                tint = tintColor,
                                modifier = Modifier.size(14.dp)
                            )
                        },
                        isPrimary = isFocused && focusedButton == 1
                    )
                }
            }
        }
    }
}

@Composable
private fun NetflixBillboardButton(
    label: String,
    icon: @Composable (Color) -> Unit,
    isPrimary: Boolean
) {
    // A primary button is a solid white pill with black content, and a secondary one is a 22%
    // translucent white pill with white content.
    val contentColor = if (isPrimary) Color.Black else Color.White
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (isPrimary) Color.White else Color.White.copy(alpha = 0.22f))
            .padding(horizontal = 22.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon receives contentColor so its tint switches together with the label when the
        // button becomes primary.
        icon(contentColor)
        Text(
            text = label,
            color = contentColor,
            maxLines = 1,
            style = ZenvariaTypography.label.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold)
        )
    }
}
