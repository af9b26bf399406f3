package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset

import coil.Coil

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.timeRemainingBadgeLabel

import kotlinx.coroutines.delay

private val SENTENCE_END = "[.!?…]+[\"'”’)]?(?=\\s)".toRegex()
private val ABBREVIATION = "(?:^|\\s)(?:[A-Z]|Mr|Mrs|Ms|Dr|St|Jr|Sr|Vs|vs|No|U\\.S|U\\.K)\\.$".toRegex()

// Continue Watching label: the season/episode label for TV items with a next episode,
// otherwise the remaining-time label for items with minutes left. Watched items get none.
@Composable
private fun netflixContinueWatchingLabel(item: MediaItem): String? {
    if (item.isWatched) return null
    return if (item.mediaType == MediaType.TV) {
        item.nextEpisode?.let { next ->
            val labelResId = if (item.showPlaybackProgress && item.progress > 0) {
                R.string.continue_season_episode
            } else {
                R.string.component_next_season_episode
            }
            stringResource(labelResId, next.displaySeason ?: next.seasonNumber, next.displayEpisode ?: next.episodeNumber)
        }
    } else {
        item.timeRemainingMinutes?.takeIf { it > 0 }?.let { minutes ->
            timeRemainingBadgeLabel(minutes, false)
        }
    }
}

private fun Modifier.netflixFocusRing(): Modifier {
    return drawWithContent {
        drawContent()

        val stroke = 2.dp.toPx()
        // Half the stroke, less half a pixel, pushes the ring outward so it sits just outside the
        // content edge and doesn't cover it. With a 2 px stroke the inset is 0.5 px.
        val inset = stroke / 2f - 0.5f
        // The inset is added to the radius so the outer ring stays concentric with a 10.dp rounded
        // corner.
        val radius = 10.dp.toPx() + inset

        drawRoundRect(
            color = Color.White,
            topLeft = Offset(-inset, -inset),
            size = Size(size.width + inset * 2f, size.height + inset * 2f),
            cornerRadius = CornerRadius(radius, radius),
            style = Stroke(width = stroke)
        )
    }
}

private fun Modifier.netflixMorphSize(width: State<Dp>, height: State<Dp>): Modifier {
    return layout { measurable, constraints ->
        val measuredWidth = width.value.roundToPx().coerceAtLeast(0)
        val measuredHeight = height.value.roundToPx().coerceAtLeast(0)
        val placeable = measurable.measure(
            Constraints.fixed(measuredWidth, measuredHeight)
        )
        layout(measuredWidth, measuredHeight) {
            placeable.place(0, 0)
        }
    }
}

private fun netflixRowIsSpecial(category: Category, isSpecialItem: (MediaItem) -> Boolean): Boolean {
    if (category.id.startsWith("collection_row_")) return true
    // The first non-placeholder item stands for the whole row. A row with only placeholders is
    // special only when its id has the prefix.
    val representative = category.items.firstOrNull { !it.isPlaceholder }
    return representative != null && isSpecialItem(representative)
}

// Measures the content with extra room on every side, draws it in its own layer,
// then gives the room back so the row keeps its original size.
fun Modifier.netflixRowRenderCache(enabled: Boolean, ready: State<Boolean>? = null): Modifier {
    if (!enabled) return this
    return layout { measurable, constraints ->
            val hoverGrowth = 8.dp.roundToPx().coerceAtLeast(16)
            val horizontalGrowth = hoverGrowth * 2
            // offset() grows both the max width and the max height by horizontalGrowth, so the
            // child gets hoverGrowth of extra room on every side; vertical growth reuses the
            // horizontal amount.
            val paddedConstraints = constraints.offset(horizontalGrowth, horizontalGrowth)
            val placeable = measurable.measure(paddedConstraints)
            layout(
                constraints.constrainWidth(placeable.width - horizontalGrowth),
                constraints.constrainHeight(placeable.height - horizontalGrowth)
            ) {
                // A negative offset makes the padded area overlap the neighbours by hoverGrowth,
                // so growth from hover or focus stays inside the layer instead of being clipped at
                // its edge.
                placeable.place(-hoverGrowth, -hoverGrowth)
            }
        }
        // Offscreen compositing unless ready reports false.
        .graphicsLayer {
            // When ready is false the layer falls back to Auto; a null ready counts as ready.
            compositingStrategy = if (ready == null || ready.value) CompositingStrategy.Offscreen else CompositingStrategy.Auto
        }
        .layout { measurable, constraints ->
            val hoverGrowth = 8.dp.roundToPx().coerceAtLeast(16)
            val horizontalGrowth = hoverGrowth * 2
            // This undoes the outer padding: the content is measured at the caller's size, then
            // placed hoverGrowth in from each edge of the padded layer.
            val paddedConstraints = constraints.offset(-horizontalGrowth, -horizontalGrowth)
            val placeable = measurable.measure(paddedConstraints)
            layout(
                constraints.constrainWidth(placeable.width + horizontalGrowth),
                constraints.constrainHeight(placeable.height + horizontalGrowth)
            ) {
                placeable.place(hoverGrowth, hoverGrowth)
            }
        }
}

fun Modifier.netflixRowSpacing(bottom: State<Dp>): Modifier {
    return layout { measurable, constraints ->
        val bottomPadding = bottom.value.roundToPx().coerceAtLeast(0)
        val placeable = measurable.measure(
            constraints.offset(vertical = -bottomPadding)
        )
        layout(
            width = placeable.width,
            height = constraints.constrainHeight(placeable.height + bottomPadding)
        ) {
            placeable.placeRelative(0, 0)
        }
    }
}

fun netflixShortOverview(overview: String): String {
    val text = overview.trim()
    for (match in SENTENCE_END.findAll(text)) {
        // The cut keeps the closing punctuation and any trailing quote or bracket. The lookahead
        // needs whitespace after the match, so a sentence that ends the text never matches here;
        // in that case the whole text is returned.
        val sentence = text.substring(0, match.range.last + 1)
        // The first candidate that doesn't end in a listed abbreviation or single capital and is
        // at least 40 chars long wins. For "Dr. Who returns." the cut at "Dr." is skipped.
        if (!ABBREVIATION.containsMatchIn(sentence) && sentence.length >= 40) return sentence
    }
    return text
}

// Prefers the episode still while watching, otherwise the backdrop.
fun netflixWideArt(item: MediaItem, watching: Boolean): String? {
    val backdrop = item.backdrop?.takeIf(String::isNotBlank)
    return item.episodeStill?.takeIf { watching && it.isNotBlank() } ?: backdrop
}

fun netflixWideBox(width: Dp, height: Dp): Pair<Dp, Dp> {
    // This is the height multiplied by 16/9. Both sides are clamped, so the box fits a 16:9 frame:
    // 1000x400 gives 711x400.
    val osHeight = 1.7777778f * height.value
    return width.coerceAtMost(osHeight.dp) to height.coerceAtMost((width.value * 0.5625f).dp)
}

// Prefetch only the backdrops next to the focused item, after a short delay.
@Composable
private fun prefetchNetflixBackdrops(
    items: List<MediaItem>,
    focusedIndex: Int,
    active: Boolean,
    watching: Boolean,
    width: Dp,
    height: Dp
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    LaunchedEffect(focusedIndex, active, items) {
        if (!active || focusedIndex < 0) return@LaunchedEffect
        // The delay lets the effect restart and cancel while focus keeps moving, so fast scrolling
        // doesn't queue any requests.
        delay(280)
        val loader = Coil.imageLoader(context)
        // The two next items are loaded first, then the previous one, then a third one ahead.
        val indices = intArrayOf(focusedIndex + 1, focusedIndex + 2, focusedIndex - 1, focusedIndex + 3)
        indices.forEach { index ->
            items.getOrNull(index)?.let { item ->
                if (!item.isPlaceholder) netflixWideArt(item, watching)?.let { url ->
                    // Requested in landscape size
                    loader.enqueue(netflixArtworkRequest(context, density, item, url, true, width, height))
                }
            }
        }
    }
}
