package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.data.model.SportsFixture

@Composable
private fun SportsTeamSide(abbreviation: String, mark: SportsTeamMark, logoLuminance: Color, nameSize: Dp, compact: Boolean, modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Crossfade(targetState = mark, animationSpec = tween(220), label = "sports-team-mark") { selectedMark ->
            when (selectedMark) {
                is SportsTeamMark.Badge -> {
                    Box(
                        modifier = Modifier
                            .size(nameSize)
                            .drawWithCache {
                                val colors = listOf(
                                    Color.Black.copy(alpha = 0.38f),
                                    Color.Transparent
                                )
                                val shadowBrush = Brush.radialGradient(
                                    colors = colors,
                                    center = Offset(size.width / 2f, size.height * 0.62f),
                                    radius = size.minDimension * 0.58f
                                )
                                onDrawBehind { drawRect(shadowBrush) }
                            }
                            .testTag("sports-team-badge"),
                        contentAlignment = Alignment.Center
                    ) {
                        SportsTeamBadge(
                            abbreviation,
                            selectedMark.url,
                            nameSize * 0.92f,
                            if (compact) 192 else 128
                        )
                    }
                }
                is SportsTeamMark.Flag -> {
                    Box(
                        modifier = Modifier.size(nameSize).testTag("sports-team-flag"),
                        contentAlignment = Alignment.Center
                    ) {
                        val flagFontSize = with(LocalDensity.current) { (nameSize * 0.78f).toSp() }
                        Text(
                            selectedMark.emoji,
                            fontSize = flagFontSize,
                            lineHeight = flagFontSize,
                            softWrap = false,
                            maxLines = 1
                        )
                    }
                }
                SportsTeamMark.None -> SportsTeamName(abbreviation, logoLuminance, compact)
            }
        }
    }
}

private fun Color.readableText(): Color =
    if (luminance() > 0.5f) Color(0xFF0B0B0D) else Color.White
