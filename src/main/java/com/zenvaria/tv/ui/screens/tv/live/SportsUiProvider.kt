/*
 * Gives the sports screens one place to reach team colour and badge data, and turns a team name
 * into an accent colour or a mark to draw. A mark is first chosen from what is available at once,
 * a country flag or an already cached badge, so a row can draw without waiting.
 * resolveSportsTeamMark adds a suspending badge lookup only when neither is found. EventArtwork
 * draws an event's own image, or its sport thumbnail when there is none.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zenvaria.tv.data.repository.SportsTeamBadges

/** What the sports screens read team colours and badges from: the shared colour and badge caches. */
internal object SportsUiProvider {
    /**
     * Returns the object itself, so every caller shares the same colour and badge sources.
     */
    fun get(): SportsUiProvider = this

    /**
     * Each read returns the same shared object.
     */
    val colors get() = SportsTeamColors
    val badges get() = SportsTeamBadges
}

/** A team's accent as ARGB: a colour stored for the team, else the colour derived from its name. */
internal fun sportsTeamAccent(name: String, sport: GuideSport?, provider: SportsUiProvider): Int =
    (provider.colors.forTeam(name) ?: sportsTeamFallbackColor(name)).toArgb()

/** The mark a team shows at once: its country flag or a badge found before, else none. */
internal fun sportsTeamInitialMark(name: String, provider: SportsUiProvider): SportsTeamMark =
    sportsCountryFlag(name)?.let { SportsTeamMark.Flag(it) }
        ?: provider.badges.cached(name)?.let { SportsTeamMark.Badge(it) }
        ?: SportsTeamMark.None

/** A team's mark: the given [logo], a flag or known badge, else a badge looked up by name. */
internal suspend fun resolveSportsTeamMark(name: String, logo: String?): SportsTeamMark {
    // A non-blank logo wins outright, and no flag or cache is consulted.
    if (!logo.isNullOrBlank()) return SportsTeamMark.Badge(logo)
    val initial = sportsTeamInitialMark(name, SportsUiProvider.get())
    // The suspending lookup below runs only when there is neither a flag nor a cached badge.
    if (initial != SportsTeamMark.None) return initial
    // A null result from the lookup leaves the team with SportsTeamMark.None.
    return SportsTeamBadges.resolve(name, "")?.let { SportsTeamMark.Badge(it) } ?: SportsTeamMark.None
}

/** An event's own artwork at [size] (or filling [modifier]); with none, its sport's thumbnail. */
@Composable
internal fun EventArtwork(
    event: SportsGuideEvent,
    modifier: Modifier = Modifier,
    size: DpSize? = null,
    focused: Boolean = false,
    line: SportsScoreLine? = null
) {
    // A given size is added to the caller's modifier. Otherwise the modifier alone decides the
    // box's size.
    Box(modifier = if (size != null) modifier.size(size) else modifier, contentAlignment = Alignment.Center) {
        val artwork = event.artwork
        // A null or blank artwork URL falls through to the 48 dp sport thumbnail, centred in the
        // box. An image is cropped to fill the box.
        if (!artwork.isNullOrBlank()) {
            AsyncImage(
                model = artwork,
                contentDescription = event.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            SportsThumb(event.sport, 48.dp)
        }
    }
}
