/*
 * Draws title cards in three layouts. One is a home-row card that tracks its own focus and can
 * also show the row's focus. One is a grid card that reports focus only after the focus rests on
 * it. One is a card for animated Netflix-style rows that draws a painter the row has already
 * loaded. All three clip their art to a rounded shape over the elevated background, place logos,
 * labels and badges by Box alignment, and share one strip for watch progress along the bottom.
 * Focus growth uses a drawing-only scale, so a focused card gets bigger without moving its
 * neighbours.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.SuccessGreen
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import kotlinx.coroutines.delay

/**
 * A title's card in a row: its poster (or, [isLandscape], its backdrop) at [width], with its
 * title below while [showTitle]. Focus draws a border and scales it by [focusScale]; OK or a
 * touch runs [onClick], a long press [onLongClick]; a watched title carries a check mark.
 * Home's rows also give: the title's logo over the art ([cardLogoUrl], loaded while
 * [enableLogoFetch]), the border only while [showFocusBorder], the year and rating under the
 * title ([showMeta]), the watch progress along the bottom ([showProgress], or [useWatchProgress]
 * for a title in progress), a collection tile's title over it ([showCollectionTitle]), and the
 * row's own focus ([isFocused]) drawn as focus.
 */
@Composable
fun MediaCard(
    item: MediaItem,
    width: Dp,
    modifier: Modifier = Modifier,
    isLandscape: Boolean = false,
    showTitle: Boolean = true,
    focusScale: Float = 1.05f,
    onFocused: () -> Unit = {},
    onClick: () -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    cardLogoUrl: String? = null,
    showFocusBorder: Boolean = true,
    showProgress: Boolean = false,
    showMeta: Boolean = false,
    enableLogoFetch: Boolean = true,
    useWatchProgress: Boolean = false,
    showCollectionTitle: Boolean = false,
    isFocused: Boolean = false,
) {
    // Holds whether this card itself has focus. The row can also mark it focused through
    // isFocused.
    var ownFocus by remember { mutableStateOf(false) }
    // Either source draws the card as focused, so focus that the row manages looks the same as
    // real view focus.
    val focused = ownFocus || isFocused
    val shape = RoundedCornerShape(8.dp)
    Column(
        modifier = modifier
            .width(width)
            .onFocusChanged { state ->
                ownFocus = state.isFocused
                // Fires on every gain of focus and never on loss.
                if (state.isFocused) onFocused()
            }
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
    ) {
        // When the border is off, it is drawn 0.dp wide and transparent, so the art's size never
        // depends on focus.
        val border = focused && showFocusBorder
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(if (isLandscape) 16f / 9f else 2f / 3f)
                .scale(if (focused) focusScale else 1f)
                .clip(shape)
                .background(BackgroundElevated)
                .border(if (border) 2.dp else 0.dp, if (border) Color.White else Color.Transparent, shape),
            contentAlignment = Alignment.Center
        ) {
            // Landscape cards use backdrop unless it is null, and fall back to image. Portrait
            // cards use image unless it is blank, then backdrop, then "". A non-null but blank
            // backdrop on a landscape card ends in the text fallback.
            val art = if (isLandscape) item.backdrop ?: item.image else item.image.ifBlank { item.backdrop.orEmpty() }
            if (art.isNotBlank()) {
                AsyncImage(model = art, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                // With no art, the title fills the box, wrapped to three lines.
                Text(
                    text = item.title,
                    style = ZenvariaTypography.caption,
                    color = TextPrimary,
                    maxLines = 3,
                    modifier = Modifier.padding(8.dp)
                )
            }
            // The logo needs both a URL and enableLogoFetch. It sits bottom-centre at 70% of the
            // card's width.
            if (cardLogoUrl != null && enableLogoFetch) {
                AsyncImage(model = cardLogoUrl, contentDescription = null, modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp).fillMaxWidth(0.7f))
            }
            if (showCollectionTitle) {
                Text(
                    text = item.title,
                    style = ZenvariaTypography.label,
                    color = TextPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.align(Alignment.BottomStart).padding(8.dp)
                )
            }
            // The strip shows with showProgress, or when useWatchProgress is on and the item
            // allows playback progress. In either case progress must be above 0. For example,
            // useWatchProgress with progress 40 draws a strip 40% wide.
            if ((showProgress || (useWatchProgress && item.showPlaybackProgress)) && item.progress > 0) {
                WatchProgressStrip(item.progress, Modifier.align(Alignment.BottomStart))
            }
            if (item.isWatched) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = stringResource(R.string.watched),
                    tint = SuccessGreen,
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(18.dp)
                )
            }
        }
        if (showTitle) {
            Text(
                text = item.title,
                style = ZenvariaTypography.caption,
                color = TextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 6.dp)
            )
            // Joins the year and the rating label, dropping blanks. Year "2020" with rating "7.5"
            // gives "2020  ·  TMDB 7.5". A blank rating gives just "2020", and both blank gives
            // "", which hides the line.
            val meta = listOf(item.year, item.tmdbRating.takeIf { it.isNotBlank() }?.let { "TMDB $it" }.orEmpty())
                .filter { it.isNotBlank() }
                .joinToString("  ·  ")
            // Meta appears only while both showTitle and showMeta are on.
            if (showMeta && meta.isNotBlank()) {
                Text(text = meta, style = ZenvariaTypography.label, color = TextSecondary, maxLines = 1, modifier = Modifier.padding(top = 2.dp))
            }
        }
    }
}

/**
 * A title's card in a grid cell (the library): its poster at [width], the title's logo over it
 * when [logoUrl] is known, and its watch progress along the bottom while [showProgress]. Focus
 * scales it by [focusedScale] and, while [isSelected], outlines it; focus that rests
 * [previewDelayMs] on the card runs [onFocused]. OK or a touch runs [onClick], a long press
 * [onItemLongPress] when given.
 */
@Composable
fun MediaCard(
    item: MediaItem,
    width: Dp,
    showProgress: Boolean,
    logoUrl: String?,
    isSelected: Boolean,
    previewDelayMs: Int,
    focusedScale: Float,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    onItemLongPress: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    var focused by remember { mutableStateOf(false) }
    // The delayed call reads this holder, so it runs the newest onFocused even if the caller
    // passed a new lambda during the wait.
    val latestOnFocused by rememberUpdatedState(onFocused)
    // The effect exists only while the card is focused. Losing focus removes it and cancels the
    // delay, so onFocused fires only if focus rests previewDelayMs. With 500, leaving after 300 ms
    // fires nothing, and coming back starts the wait from zero.
    if (focused) {
        LaunchedEffect(Unit) {
            // A delay of zero or less returns at once, so onFocused then runs right after focus
            // arrives.
            delay(previewDelayMs.toLong())
            latestOnFocused()
        }
    }
    val shape = RoundedCornerShape(8.dp)
    Column(
        modifier = modifier
            .width(width)
            .onFocusChanged { focused = it.isFocused }
            .combinedClickable(onClick = onClick, onLongClick = onItemLongPress)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .scale(if (focused) focusedScale else 1f)
                .clip(shape)
                .background(BackgroundElevated)
                .border(2.dp, if (focused && isSelected) Color.White else Color.Transparent, shape)
        ) {
            // A blank image leaves an empty elevated box; this layout has no text fallback.
            if (item.image.isNotBlank()) {
                AsyncImage(model = item.image, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            if (logoUrl != null) {
                // The logo spans 80% of the card width, anchored at the bottom centre.
                AsyncImage(model = logoUrl, contentDescription = null, modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp).fillMaxWidth(0.8f))
            }
            if (showProgress && item.progress > 0) {
                WatchProgressStrip(item.progress, Modifier.align(Alignment.BottomStart))
            }
        }
        // The title always shows under the poster, cut to one line with an ellipsis.
        Text(
            text = item.title,
            style = ZenvariaTypography.caption,
            color = TextPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

/**
 * A title's card in a Netflix-style home row, filling the slot its row sizes (the row animates the
 * card's width and height): the [artwork] the row loaded (else the poster), the title's clear logo
 * over landscape art when [cleanLandscapeArtwork] and [logoUrl] is known, else the title while
 * [showLabelBelow]; a continue watching card ([isTvChannelStyle]) shows its watch progress. OK or a
 * touch runs [onClick]. The focus halo, resting label, focus-at-end and giga modes are off in every
 * Netflix row ([showFocusLogoHalo], [showLabelOnResting], [focusAtEnd], [gigaActive] false,
 * [thresholdRatio] 1), so none is drawn.
 */
@Composable
fun MediaCard(
    item: MediaItem,
    width: Dp,
    showLabelBelow: Boolean,
    logoUrl: String? = null,
    showFocusLogoHalo: Boolean,
    cleanLandscapeArtwork: Boolean,
    showLabelOnResting: Boolean,
    isTvChannelStyle: Boolean,
    focusAtEnd: Boolean,
    thresholdRatio: Float,
    gigaActive: Boolean,
    onClick: () -> Unit,
    artwork: androidx.compose.ui.graphics.painter.Painter?,
    netflixStyle: Boolean,
) {
    // Netflix-style rows get 10.dp corners, and every other caller gets 8.dp.
    val shape = RoundedCornerShape(if (netflixStyle) 10.dp else 8.dp)
    // Only the width is fixed here. The children fill the height that comes from the parent's
    // constraints.
    Box(
        modifier = Modifier
            .width(width)
            .clip(shape)
            .background(BackgroundElevated)
            .combinedClickable(onClick = onClick)
    ) {
        // A painter the row has already loaded wins over the image URL. With neither, only the
        // elevated background shows.
        if (artwork != null) {
            androidx.compose.foundation.Image(painter = artwork, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else if (item.image.isNotBlank()) {
            AsyncImage(model = item.image, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // A non-blank logo replaces the label. The label then shows only with showLabelBelow and
        // never on a placeholder item. Both are drawn over the art's bottom-start corner.
        if (cleanLandscapeArtwork && !logoUrl.isNullOrBlank()) {
            CardClearLogo(logoUrl = logoUrl, modifier = Modifier.align(Alignment.BottomStart).padding(8.dp))
        } else if (showLabelBelow && !item.isPlaceholder) {
            Text(
                text = item.title,
                style = ZenvariaTypography.caption,
                color = TextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.align(Alignment.BottomStart).padding(8.dp)
            )
        }
        // A watched card skips the strip and gets the badge instead. For example, progress 90 on a
        // watched item draws no strip.
        if (isTvChannelStyle && item.progress > 0 && !item.isWatched) {
            WatchProgressStrip(item.progress, Modifier.align(Alignment.BottomStart))
        }
        if (item.isWatched) {
            // The 18.dp badge sits in the top-end corner, 6.dp in from the edges.
            WatchedBadge(modifier = Modifier.align(Alignment.TopEnd).padding(6.dp), size = 18.dp)
        }
    }
}

/** A title's watch [progress] (percent) as a green strip along a card's bottom. */
@Composable
private fun WatchProgressStrip(progress: Int, modifier: Modifier) {
    // Converts percent to a width fraction clamped to 0..1. 40 gives 0.4, 150 fills the whole
    // width, and a negative value gives zero width.
    Box(
        modifier = modifier
            .fillMaxWidth((progress / 100f).coerceIn(0f, 1f))
            .height(3.dp)
            .background(SuccessGreen)
    )
}
