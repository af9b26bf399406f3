package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SportsSplitArt(
    homeName: String,
    awayName: String,
    homeLogo: String,
    awayLogo: String,
    modifier: Modifier = Modifier,
    large: Boolean,
    line: SportsScoreLine?,
    sport: GuideSport?,
) {
    // Fetched once per composition and reused, so accent and mark lookups in later recompositions
    // hit the same provider.
    val sportsProvider = remember { SportsUiProvider.get() }
    // The accent colour itself is never painted here; it only drives the text colour via
    // readableText(), and the 520ms tween softens the change when the team or sport changes.
    val homeColor = animateColorAsState(
        targetValue = Color(sportsTeamAccent(homeName, sport, sportsProvider)),
        animationSpec = tween(durationMillis = 520),
        label = "sports-split-home",
    )
    val awayColor = animateColorAsState(
        targetValue = Color(sportsTeamAccent(awayName, sport, sportsProvider)),
        animationSpec = tween(durationMillis = 520),
        label = "sports-split-away",
    )
    // Starts from the locally derived initial mark so something draws at once, then swaps in the
    // resolved mark. Keyed on name and logo so a new team or logo URL restarts the lookup instead
    // of keeping the old mark.
    val homeMark by produceState(
        initialValue = sportsTeamInitialMark(homeName, sportsProvider),
        key1 = homeName, key2 = homeLogo,
    ) { value = resolveSportsTeamMark(homeName, homeLogo) }
    val awayMark by produceState(
        initialValue = sportsTeamInitialMark(awayName, sportsProvider),
        key1 = awayName, key2 = awayLogo,
    ) { value = resolveSportsTeamMark(awayName, awayLogo) }
    BoxWithConstraints(
        modifier = modifier
            .semantics { contentDescription = "$homeName versus $awayName compact team marks" },
    ) {
        val heroHeight = maxHeight
        // The mark is capped by both height and width so two marks plus the 10% gap always fit
        // side by side. On a wide, short box the height term wins; on a narrow one the 27% width
        // share wins.
        val markSize = minOf(
            heroHeight * if (large) 0.46f else 0.50f,
            maxWidth * 0.27f,
        )
        val topPadding = heroHeight * 0.03f
        // The large variant reserves less of its height below the row (12% against 17%), which
        // also changes the centrepiece lift.
        val bottomPadding = heroHeight * if (large) 0.12f else 0.17f
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = topPadding,
                    bottom = bottomPadding,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SportsTeamSide(
                name = homeName,
                mark = homeMark,
                textColor = homeColor.value.readableText(),
                size = markSize,
                large = large,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(maxWidth * 0.10f))
            SportsTeamSide(
                name = awayName,
                mark = awayMark,
                textColor = awayColor.value.readableText(),
                size = markSize,
                large = large,
                modifier = Modifier.weight(1f),
            )
        }
        // Centerpiece: the score line when there is one, otherwise a "VS" badge,
        // lifted so it sits centred on the team row.
        val centerModifier = Modifier
            .align(Alignment.Center)
            .padding(bottom = bottomPadding - topPadding)
        // A score line takes the centre when present; otherwise the fixed-size "VS" badge is
        // shown. Both carry test tags so tests can tell which one rendered.
        if (line != null) {
            Text(
                text = line.text(),
                color = Color.White,
                fontSize = if (large) 24.sp else 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = if (large) 28.sp else 18.sp,
                letterSpacing = 0.5.sp,
                maxLines = 1,
                modifier = centerModifier
                    .clip(RoundedCornerShape(if (large) 10.dp else 7.dp))
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0xE6202024),
                                Color(0xF00B0B0D),
                            ),
                        ),
                    )
                    .border(
                        1.dp,
                        Color.White.copy(alpha = 0.18f),
                        RoundedCornerShape(if (large) 10.dp else 7.dp),
                    )
                    .padding(
                        horizontal = if (large) 12.dp else 8.dp,
                        vertical = if (large) 4.dp else 2.dp,
                    )
                    .testTag("sports-split-score"),
            )
        } else {
            Box(
                modifier = centerModifier
                    .size(if (large) 30.dp else 20.dp)
                    .clip(CircleShape)
                    .background(Color(0xCC0B0B0D))
                    .border(1.dp, Color.White.copy(alpha = 0.28f), CircleShape)
                    .testTag("sports-split-versus"),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "VS",
                    color = Color.White.copy(alpha = 0.92f),
                    fontSize = if (large) 10.sp else 7.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = if (large) 12.sp else 8.sp,
                    letterSpacing = 0.4.sp,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun SportsSportIcon(sport: GuideSport?, size: Dp) {
    // Copied to a local so the null check smart-casts for the call below.
    val thumb = sport
    if (thumb != null) {
        SportsThumb(sport = thumb, size = size)
    } else {
        // Decorative only; the caller is expected to supply any label, so no content description
        // is set.
        Icon(
            imageVector = Icons.Default.SportsSoccer,
            contentDescription = null,
            modifier = Modifier.size(size),
            tint = LiveColors.Fg,
        )
    }
}

/**
 * Team name — bold team code above a thin accent rule, with the full
 * team name underneath.
 */
@Composable
private fun SportsTeamName(name: String, color: Color, large: Boolean) {
    // Recomputed only when the name changes, not on every recomposition.
    val letters = remember(name) { sportsTeamCode(name) }
    Column(
        modifier = Modifier.padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = letters,
            color = color,
            fontSize = if (large) 30.sp else 21.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = if (large) 34.sp else 24.sp,
            letterSpacing = (-0.5).sp,
            maxLines = 1,
        )
        Box(
            modifier = Modifier
                .padding(top = if (large) 4.dp else 2.dp)
                .width(if (large) 26.dp else 14.dp)
                .height(if (large) 3.dp else 2.dp)
                .background(color.copy(alpha = 0.85f), RoundedCornerShape(2.dp)),
        )
        Text(
            text = name,
            color = color.copy(alpha = 0.92f),
            fontSize = if (large) 14.sp else 10.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = if (large) 17.sp else 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = if (large) 4.dp else 2.dp),
        )
    }
}
