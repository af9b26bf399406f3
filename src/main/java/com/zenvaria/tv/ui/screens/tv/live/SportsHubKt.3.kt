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

fun SportsGuideEvent.cardChannel(now: Long): String? {
    // Channels still available now are preferred only while on air; otherwise any listed channel,
    // then any possible channel, then an addon name.
    val channel = (if (isOnAir(now)) availableChannels(now) else channels).firstOrNull()
        ?: possibleChannels.firstOrNull()
    return channel?.name?.let { sportsChannelBadge(it) }
        ?: addonSources.firstOrNull()?.addonName
}

fun SportsGuideEvent.cardStatus(now: Long): SportsCardStatus {
    if (isFinished()) {
        return SportsCardStatus.Finished
    }
    // Finished is checked first, so a finished event never shows Live even if it is still on air.
    if (isOnAir(now) || isScheduledNow(now)) {
        return SportsCardStatus.Live
    }
    // Starting within the next three hours
    return if (programme.startUtcMillis > now && programme.startUtcMillis - now <= 10_800_000L) {
        SportsCardStatus.Soon
    } else {
        SportsCardStatus.Later
    }
}

/**
 * Remembers each event's fixture by event id and puts recent remembered scores back on events
 * that arrive without them. Returns the given list unchanged when nothing was carried over.
 */
fun carrySportsFixtures(
    events: List<SportsGuideEvent>,
    memory: MutableMap<String, SportsFixture>,
    now: Long
): List<SportsGuideEvent> {
    var changed = false
    val carried = events.map { original ->
        var event = original
        val fixture = event.fixture
        val remembered = memory[event.id]
        // Remembered fixtures are only trusted for four hours
        if (fixture != null && fixture.homeScore == null && remembered?.homeScore != null &&
            remembered.id == fixture.id && now - remembered.observedAt < 14_400_000L
        ) {
            event = event.copy(
                fixture = fixture.copy(homeScore = remembered.homeScore, awayScore = remembered.awayScore)
            )
            changed = true
        } else if (fixture != null) {
            // A fixture that arrives with a score, or with no usable memory, replaces the stored
            // one, even when its score is null.
            memory[event.id] = fixture
        } else {
            // An event that arrives with no fixture at all gets the whole remembered fixture back
            // within the same four-hour window.
            val stored = memory[event.id]?.takeIf { now - it.observedAt < 14_400_000L }
            if (stored != null) {
                event = event.copy(fixture = stored)
                changed = true
            }
        }
        event
    }
    // Keep the memory bounded to 4000 entries
    if (memory.size > 4000) {
        // Removes the first keys in the map's iteration order until 4000 remain; which entries go
        // depends on the map implementation, for example insertion order for a LinkedHashMap.
        memory.keys.toList().take(memory.size - 4000).forEach { memory.remove(it) }
    }
    // Returning the same list instance when nothing changed lets callers detect "no update" by
    // reference.
    return if (changed) carried else events
}

fun SportsGuideEvent.matchupTeams(): Pair<String, String>? =
    teamNames().takeIf { it.size == 2 }?.let { it[0] to it[1] }

private fun Color.readableText(): Color =
    if (luminance() > 0.5f) Color(0xFF0B0B0D) else Color.White
