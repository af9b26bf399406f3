/*
 * Compose cards for a title's details page: cast portraits, episodes, similar titles and reviews,
 * plus colour and text helpers for episode rating badges. Each clickable card keeps its own
 * interaction source to learn when it holds real focus. It draws its outline when either that
 * focus or the caller's isFocused flag is set, so focus driven by the page and focus from the
 * remote show the same white ring. Clicks go straight to the caller's lambdas with no ripple.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** White outline of a card focused by the remote (or by the page's focus state). */
private fun Modifier.focusOutline(focused: Boolean, shape: androidx.compose.ui.graphics.Shape): Modifier =
    border(if (focused) 2.dp else 0.dp, if (focused) Color.White else Color.Transparent, shape)

/** Round portrait of a cast member with name and role below. */
@Composable
fun CircularCastCard(member: CastMember, isFocused: Boolean, onClick: () -> Unit) {
    // Remembered so focus tracking survives recomposition; combinedClickable reports its focus
    // changes into it.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // indication = null removes the ripple, so the outline is the only sign of focus.
    Column(
        modifier = Modifier
            .width(96.dp)
            .combinedClickable(interactionSource = interaction, indication = null, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // clip comes before background and outline, so both stay inside the circle.
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(BackgroundElevated)
                .focusOutline(isFocused || focused, CircleShape)
        ) {
            AsyncImage(
                model = member.profilePath,
                contentDescription = member.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(Modifier.height(6.dp))
        // A name longer than the 96dp column ends in an ellipsis on one line.
        Text(text = member.name, color = TextPrimary, style = ZenvariaTypography.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A blank role is left out instead of taking an empty line.
        if (member.character.isNotBlank()) {
            Text(text = member.character, color = TextSecondary, style = ZenvariaTypography.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * One episode: its code and name, with a progress bar when it was partly watched. With
 * [spoilerBlurEnabled] the name of an unwatched episode is blurred.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EpisodeCard(
    episode: Episode,
    playbackProgress: EpisodePlaybackProgress?,
    isSelected: Boolean,
    width: Dp = 240.dp,
    isFocused: Boolean,
    spoilerBlurEnabled: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)
    // A null onLongClick gives the card no long-press action.
    Column(
        modifier = Modifier
            .width(width)
            .combinedClickable(interactionSource = interaction, indication = null, onClick = onClick, onLongClick = onLongClick)
    ) {
        // isSelected draws the same outline as focus, so the chosen episode stays marked while
        // focus is elsewhere.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(shape)
                .background(BackgroundElevated)
                .focusOutline(isFocused || focused || isSelected, shape)
        ) {
            // Season 2, episode 5 shows as "S2 E5".
            Text(
                text = "S${episode.seasonNumber} E${episode.episodeNumber}",
                color = TextSecondary,
                style = ZenvariaTypography.sectionTitle,
                modifier = Modifier.align(Alignment.Center)
            )
            // Saved progress wins over the watched flag, so 0.25 draws a quarter-width bar even on
            // a watched episode. With no saved progress, a watched episode gets a full bar and an
            // unwatched one gets none. The value is a width fraction, meant to lie between 0 and
            // 1.
            val progress = playbackProgress?.progress ?: if (episode.isWatched) 1f else 0f
            if (progress > 0f) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth(progress)
                        .height(3.dp)
                        .background(Color.White)
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Only this name line is blurred, never the code on the thumbnail, and an unwatched
        // episode stays blurred however far it was played.
        Text(
            text = "E${episode.episodeNumber} · ${episode.name}",
            color = TextPrimary,
            style = ZenvariaTypography.body,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = if (spoilerBlurEnabled && !episode.isWatched) Modifier.blur(6.dp) else Modifier
        )
    }
}

/** Poster (or backdrop with logo) card of a similar or collection title. */
@Composable
fun SimilarMediaCard(item: MediaItem, logoUrl: String?, usePosterCard: Boolean, isFocused: Boolean, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)
    // Poster mode is 120dp wide at 2:3; otherwise the card is 220dp wide at 16:9.
    Box(
        modifier = Modifier
            .width(if (usePosterCard) 120.dp else 220.dp)
            .aspectRatio(if (usePosterCard) 2f / 3f else 16f / 9f)
            .clip(shape)
            .background(BackgroundElevated)
            .focusOutline(isFocused || focused, shape)
            .combinedClickable(interactionSource = interaction, indication = null, onClick = onClick)
    ) {
        // Only a null backdrop falls back to the poster image, and a blank backdrop is passed on
        // unchanged; poster mode never uses the backdrop.
        AsyncImage(
            model = if (usePosterCard) item.image else item.backdrop ?: item.image,
            contentDescription = item.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The logo or title overlay appears only in backdrop mode; poster mode ignores logoUrl and
        // shows no title.
        if (!usePosterCard) {
            if (logoUrl != null) {
                AsyncImage(
                    model = logoUrl,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.BottomStart).padding(8.dp).width(120.dp).height(40.dp),
                    contentScale = ContentScale.Fit
                )
            } else {
                Text(
                    text = item.title,
                    color = TextPrimary,
                    style = ZenvariaTypography.cardTitle,
                    maxLines = 1,
                    modifier = Modifier.align(Alignment.BottomStart).padding(8.dp)
                )
            }
        }
    }
}

/** A review or comment: author, rating and the first lines of its text. */
@Composable
fun ReviewCard(review: Review, isFocused: Boolean) {
    val shape = RoundedCornerShape(8.dp)
    // Fixed at 320 by 160dp, with the review text cut at five lines.
    Column(
        modifier = Modifier
            .width(320.dp)
            .height(160.dp)
            .background(BackgroundElevated, shape)
            .focusOutline(isFocused, shape)
            .padding(12.dp)
    ) {
        // A null rating adds nothing, and 7.46 becomes " · 7.5/10". This format call follows the
        // default locale, so the decimal separator can be a comma, unlike formatEpisodeRating,
        // which uses Locale.US.
        val rating = review.rating?.let { " · ${"%.1f".format(it)}/10" }.orEmpty()
        Text(text = review.author + rating, color = TextPrimary, style = ZenvariaTypography.label, maxLines = 1)
        Spacer(Modifier.height(6.dp))
        Text(text = review.content, color = TextSecondary, style = ZenvariaTypography.body, maxLines = 5, overflow = TextOverflow.Ellipsis)
    }
}

/** Colour of an episode's rating badge: green for good, yellow for middling, red for poor. */
fun getEpisodeRatingColor(rating: Float): Color = when {
    // Checked first, so zero and negative ratings, meaning no rating, never reach the bands below.
    rating <= 0f -> Color(0xFF3A3D46)
    // The bands run downward with inclusive lower bounds: 8.0 takes this band, 7.9 the next, 6.0
    // the band from 6, and 5.9 the last.
    rating >= 8f -> Color(0xFF1B8E3E)
    rating >= 7f -> Color(0xFF7CB342)
    // getEpisodeRatingTextColor's black text covers exactly this band, from 6 up to but not
    // including 7.
    rating >= 6f -> Color(0xFFF9A825)
    else -> Color(0xFFD32F2F)
}

/** Text colour readable on [getEpisodeRatingColor]. */
fun getEpisodeRatingTextColor(rating: Float): Color = if (rating in 6f..<7f) Color.Black else Color.White

/** One decimal ("8.4"), or "–" when the episode has no rating. */
fun formatEpisodeRating(imdbRating: String): String =
    imdbRating.toFloatOrNull()?.takeIf { it > 0f }?.let { "%.1f".format(java.util.Locale.US, it) } ?: "–"
