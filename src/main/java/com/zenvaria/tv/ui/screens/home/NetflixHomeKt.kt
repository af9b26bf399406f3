package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.timeRemainingBadgeLabel
import com.zenvaria.tv.ui.components.TrailerPlayer
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.TmdbImageSizing
import androidx.compose.foundation.background
import androidx.compose.runtime.State
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.offset
import com.zenvaria.tv.data.model.Category
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.draw.clip
import android.content.Context
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import coil.Coil
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.ImdbSvgRatingBadge
import com.zenvaria.tv.ui.components.movieGenreNameRes
import com.zenvaria.tv.ui.components.tvGenreNameRes
import com.zenvaria.tv.util.parseRatingValue
import java.util.Locale
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import coil.ImageLoader
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import kotlinx.coroutines.delay

// Netflix-layout home screen: a full-bleed billboard for the selected title with its logo or
// title, metadata, overview and Play/More Info buttons. Overview cleanup is shared from
// HomeScreen.kt.

internal val NetflixMotionEasing = CubicBezierEasing(0.20f, 0f, 0f, 1f)

private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)

@Composable
internal fun NetflixBillboard(
    item: MediaItem?,
    logoUrl: String?,
    previewTrailerKey: String?,
    previewAudioLevel: Float,
    isHeroTrailerActive: Boolean,
    isPlayFocused: Boolean,
    heroButtonIndex: Int,
    heroTextAlpha: Float,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    BoxWithConstraints(modifier = modifier) {
        val availableWidth = maxWidth
        val availableHeight = maxHeight
        // Player height keeps a 16:9 frame (0.5625 = 9/16) but never exceeds the box. For example,
        // 960dp wide and 600dp tall gives min(600, 540) = 540dp.
        val playerHeight = minOf(availableHeight, availableWidth * 0.5625f)
        // The request is rebuilt only when the image source or the slot size changes, so
        // recomposition on focus or alpha changes reuses it.
        val backdropModel = remember(item?.backdrop, item?.image, availableWidth, playerHeight) {
            // The backdrop is preferred over the image. A blank or missing value yields no
            // request, and the static layer is skipped.
            val rawBackdrop = (item?.backdrop ?: item?.image)?.takeIf { it.isNotBlank() }
                ?: return@remember null
            // Clamped to at least 1px so a zero-size constraint never produces a 0-pixel image
            // size request.
            val widthPx = with(density) { availableWidth.roundToPx() }.coerceAtLeast(1)
            val heightPx = with(density) { playerHeight.roundToPx() }.coerceAtLeast(1)
            // The URL is sized to the slot in pixels. INEXACT lets a larger cached image be reused
            // instead of forcing an exact decode.
            ImageRequest.Builder(context)
                .data(TmdbImageSizing.forSlot(rawBackdrop, widthPx, heightPx, TmdbImageSizing.Kind.BACKDROP))
                .size(widthPx, heightPx)
                .precision(Precision.INEXACT)
                .crossfade(250)
                .build()
        }
        // With no backdrop, the trailer and scrims draw over whatever lies behind this box.
        if (backdropModel != null) {
            AsyncImage(
                model = backdropModel,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // Trailer layer on top of the static backdrop.
        if (isHeroTrailerActive && previewTrailerKey != null) {
            // Sized to the same 16:9 frame as the backdrop slot, regardless of incoming
            // constraints.
            TrailerPlayer(
                previewTrailerKey,
                Modifier.requiredSize(availableWidth, playerHeight),
                280L,
                previewAudioLevel
            )
        }
        // With no item, only the image and trailer layers are shown. There are no scrims or text.
        if (item != null) {
            // Scrims behind the title + metadata + overview + action buttons at the bottom-start.
            val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithCache {
                        // The dark end of the gradient is mirrored in RTL so it always sits under
                        // the start-aligned text.
                        val edge = if (isRtl) size.width else 0f
                        val far = if (isRtl) 0f else size.width
                        val gradient = Brush.horizontalGradient(
                            0f to Color.Black.copy(alpha = 0.82f),
                            0.35f to Color.Black.copy(alpha = 0.5f),
                            0.6f to Color.Transparent,
                            startX = edge,
                            endX = far
                        )
                        val bottomScrim = Brush.verticalGradient(
                            0.55f to Color.Transparent,
                            1f to Color.Black.copy(alpha = 0.7f),
                            startY = 0f,
                            endY = size.height
                        )
                        // The brushes are built once per draw size. The horizontal scrim is drawn
                        // first and the bottom scrim stacks over it, so the bottom-start corner is
                        // the darkest.
                        onDrawBehind {
                            drawRect(brush = gradient)
                            drawRect(brush = bottomScrim)
                        }
                    }
            )
            // Limited to 58% of the width, which roughly stays within the left scrim before it
            // fades out at 60%.
            NetflixBillboardInfo(
                item = item,
                logoUrl = logoUrl,
                isPlayFocused = isPlayFocused,
                heroButtonIndex = heroButtonIndex,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(0.58f)
                    .padding(start = 36.dp, bottom = 30.dp)
            )
        }
    }
}

@Composable
private fun NetflixBillboardInfo(
    item: MediaItem,
    logoUrl: String?,
    isPlayFocused: Boolean,
    heroButtonIndex: Int,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A blank logo URL falls back to the text title.
        if (!logoUrl.isNullOrBlank()) {
            AsyncImage(
                model = logoUrl,
                contentDescription = item.title,
                modifier = Modifier
                    .height(88.dp)
                    .widthIn(max = 340.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.Fit,
                alignment = Alignment.BottomStart
            )
        } else {
            Text(
                text = item.title,
                style = ZenvariaTypography.heroTitle.copy(
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Black,
                    shadow = NetflixTextShadow
                ),
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        NetflixMetaLine(item, 15)
        val context = LocalContext.current
        // Cleanup and shortening rerun only when the overview text or the context changes.
        val safeOverview = remember(item.overview, context) {
            netflixShortOverview(cleanOverviewText(context, item.overview))
        }
        Text(
            text = safeOverview,
            style = ZenvariaTypography.body.copy(fontSize = 15.sp, lineHeight = 21.sp, shadow = NetflixTextShadow),
            color = Color.White,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Play shows as focused whenever the hero buttons are not focused, so it reads as the
            // default action, or when index 0 is selected.
            NetflixBillboardButton(
                label = stringResource(R.string.play),
                icon = { tint -> Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null, tint = tint) },
                focused = !isPlayFocused || heroButtonIndex == 0
            )
            NetflixBillboardButton(
                label = stringResource(R.string.home_more_info),
                icon = { tint -> Icon(imageVector = Icons.Default.Info, contentDescription = null, tint = tint) },
                focused = isPlayFocused && heroButtonIndex == 1
            )
        }
    }
}

/**
 * Collapses all whitespace runs to single spaces and caps the text at 170 characters. Longer text
 * is cut back to the last word boundary within the first 170, trailing . , ; : are dropped, and
 * "..." is added. The result is at most 173 characters. If there is no space in the first 170, the
 * hard cut is kept. Empty input returns "".
 */
fun netflixShortOverview(overview: String): String {
    val clean = overview.replace(Regex("\\s+"), " ").trim()
    if (clean.length <= 170) return clean
    val cut = clean.take(170)
    return cut.substringBeforeLast(' ', cut).trim().trimEnd('.', ',', ';', ':') + "..."
}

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
            stringResource(labelResId, next.displaySeasonNumber ?: next.seasonNumber, next.displayEpisodeNumber ?: next.episodeNumber)
        }
    } else {
        item.timeRemainingMinutes?.takeIf { it > 0 }?.let { minutes ->
            timeRemainingBadgeLabel(minutes, false)
        }
    }
}

@Composable
private fun NetflixMetaLine(item: MediaItem, size: Int, yearOverride: String? = null) {
    val context = LocalContext.current
    val pills = remember(item.id, item.mediaType, item.genreIds, item.year, item.duration, item.contentRating, context, yearOverride) {
        buildList {
            add(if (item.mediaType == MediaType.TV) context.getString(R.string.series) else context.getString(R.string.movie))
            // Only the first genre is shown, which keeps the line short enough for one row.
            genreNames(context, item.mediaType, item.genreIds).firstOrNull()?.let(::add)
            (yearOverride ?: item.year).takeIf { it.isNotBlank() }?.let(::add)
            // "0m" is left out so an unknown running time does not show as a zero-length pill.
            item.duration.takeIf { it.isNotBlank() && it != "0m" }?.let(::add)
            item.contentRating?.takeIf { it.isNotBlank() }?.let(::add)
        }
    }
    // Keyed only on item.id and mediaType, so a later rating that fails to parse keeps the last
    // good value, and a new item starts empty so no stale badge shows.
    val cachedRating = remember(item.id, item.mediaType) { mutableStateOf("") }
    // Only show the IMDb badge once the rating parses to a positive value
    LaunchedEffect(item.imdbRating) {
        val rating = item.imdbRating
        val ratingValue = parseRatingValue(rating)
        if (ratingValue > 0f) {
            cachedRating.value = rating
        }
    }
    val scaleSvg = size.toFloat()
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Text(
            text = pills.joinToString("  •  "),
            color = Color.White.copy(alpha = 0.92f),
            style = ZenvariaTypography.caption.copy(fontSize = size.sp, fontWeight = FontWeight.Bold, shadow = NetflixTextShadow),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false)
        )
        // An empty cache means no positive rating has parsed yet, so the separator and badge are
        // left out together and the line never ends in a trailing dot.
        if (cachedRating.value.isNotEmpty()) {
            Text(
                text = "  •  ",
                color = Color.White.copy(alpha = 0.92f),
                style = ZenvariaTypography.caption.copy(fontSize = size.sp, fontWeight = FontWeight.Bold)
            )
            val badge = cachedRating.value
            val imageLoader = Coil.imageLoader(context)
            ImdbSvgRatingBadge(
                text = badge,
                imageLoader = imageLoader,
                fontSize = size,
                width = (2.2f * scaleSvg).dp,
                height = (1.1f * scaleSvg).dp,
                shadow = NetflixTextShadow
            )
        }
    }
}

@Composable
private fun NetflixLiveLine(item: MediaItem) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.live).uppercase(Locale.ROOT),
            modifier = Modifier
                .background(Color(0xFFE50914), RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.White,
            style = ZenvariaTypography.caption.copy(fontSize = 11.sp, fontWeight = FontWeight.Black)
        )
        // distinct() stops the same text from showing twice when title and subtitle match, and
        // blank parts are dropped so no dot is left dangling.
        val shortDetail = listOf(item.title, item.subtitle).filter { it.isNotBlank() }.distinct().joinToString("  •  ")
        Text(
            text = shortDetail,
            color = Color.White.copy(alpha = 0.92f),
            style = ZenvariaTypography.caption.copy(fontSize = 13.sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Pill-shaped action button; the focused state inverts the colours to black on white, and the same
 * tint is passed to the icon so icon and label always match.
 */
@Composable
private fun NetflixBillboardButton(
    label: String,
    icon: @Composable (Color) -> Unit,
    focused: Boolean
) {
    val contentColor = if (focused) Color.Black else Color.White
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.22f))
            .padding(horizontal = 22.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        icon(contentColor)
        Text(
            text = label,
            color = contentColor,
            maxLines = 1,
            style = ZenvariaTypography.label.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold)
        )
    }
}

/** Names of the item's TMDB genres for its media type, in order; ids without a name are left out. */
private fun genreNames(context: Context, mediaType: MediaType, genreIds: List<Int>): List<String> =
    genreIds.mapNotNull { genreId ->
        (if (mediaType == MediaType.TV) tvGenreNameRes(genreId) else movieGenreNameRes(genreId))?.let { context.getString(it) }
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

internal fun netflixRowIsSpecial(category: Category, isSpecialItem: (MediaItem) -> Boolean): Boolean {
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

@Composable
fun rememberNetflixRowLogos(
    items: List<MediaItem>,
    rowTmdbLogos: Map<String, String>,
): Map<String, String> {
    val itemKeys = remember(items) {
        items.map { item -> "${item.mediaType}_${item.id}" }
    }
    // This lookup runs on every recomposition, so a change to the logo map rebuilds the result
    // even when the items are unchanged.
    val resolved = itemKeys.map { key -> rowTmdbLogos[key] }
    val logos = remember(itemKeys, resolved) {
        buildMap<String, String> {
            itemKeys.forEachIndexed { index, key ->
                resolved[index]?.let { put(key, it) }
            }
        }
    }
    return logos
}

/**
 * The titles the billboard may show: the cards of the rows that are no collection, sports or live
 * rows, without placeholders and [isSpecialItem] cards, each once, in row order.
 */
fun netflixBillboardCandidates(categories: List<Category>, isSpecialItem: (MediaItem) -> Boolean): List<MediaItem> =
    categories.filterNot { netflixRowIsSpecial(it, isSpecialItem) }
        .flatMap { it.items }
        .filter { !it.isPlaceholder && !isSpecialItem(it) }
        .distinctBy(::homeRowItemKey)

/**
 * A fresh billboard from [candidates] (not empty): the first one not in the profile's [history]
 * (keys shown before, oldest first), else the one shown longest ago.
 */
fun chooseNetflixBillboard(candidates: List<MediaItem>, history: List<String>): MediaItem =
    candidates.firstOrNull { homeRowItemKey(it) !in history }
        ?: candidates.minBy { history.indexOf(homeRowItemKey(it)) }

fun stableNetflixBillboard(
    previous: MediaItem?,
    candidates: List<MediaItem>,
    pick: (List<MediaItem>) -> MediaItem?,
): MediaItem? {
    // An existing billboard is kept (refreshed from the candidates when still present);
    // a new one is only picked when there is none yet.
    if (previous != null) {
        // The billboard is matched by row key, so an updated copy of the same item replaces it. If
        // it has left the candidates, the old item is kept rather than switching.
        return candidates.firstOrNull { homeRowItemKey(it) == homeRowItemKey(previous) } ?: previous
    }
    // The pick function is never called with an empty list; no candidates gives null.
    return candidates.takeIf { it.isNotEmpty() }?.let(pick)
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

@Composable
fun rememberNetflixArtwork(
    item: MediaItem,
    landscape: Boolean,
    width: Dp,
    height: Dp,
    watching: Boolean,
    imageLoader: ImageLoader = coil.Coil.imageLoader(LocalContext.current),
): Painter {
    val context = LocalContext.current
    val density = androidx.compose.ui.platform.LocalDensity.current
    val artUrl = if (landscape) netflixWideArt(item, watching) ?: item.image else item.image
    // Last successfully loaded art of each orientation, kept for the same row item.
    var retainedPortrait by remember(homeRowItemKey(item)) {
        mutableStateOf<Painter?>(null)
    }
    var retainedWide by remember(homeRowItemKey(item)) {
        mutableStateOf<Painter?>(null)
    }
    // With no URL there is nothing to load. The last retained art is shown, or a transparent
    // painter so the card keeps its size.
    if (artUrl.isBlank()) {
        val retained = retainedPortrait ?: retainedWide
        return retained
            ?: remember {
                ColorPainter(Color.Transparent)
            }
    }

    val request = remember(
        artUrl,
        width,
        height,
        density,
        context,
        landscape,
    ) {
        netflixArtworkRequest(
            context = context,
            density = density,
            item = item,
            raw = artUrl,
            landscape = landscape,
            width = width,
            height = height,
        )
    }
    val asyncPainter = rememberAsyncImagePainter(
        model = request,
        imageLoader = imageLoader,
        onState = { state ->
            if (
                state is AsyncImagePainter.State.Success &&
                state.result.request.memoryCacheKey == request.memoryCacheKey
            ) {
                if (landscape) retainedWide = state.painter else retainedPortrait = state.painter
            }
        }
    )
    // A wide card starts at full progress so its first wide art shows without fading in from
    // portrait.
    val fadeProgress = remember(homeRowItemKey(item)) {
        Animatable(if (landscape) 1f else 0f)
    }
    val hasFinalArt = if (landscape) {
        retainedWide != null
    } else {
        retainedPortrait != null
    }
    // The target is 1 to show wide art and 0 for portrait. When the wanted orientation has not
    // loaded yet, the other retained art stays in view until it does.
    val finalProgress = when {
        hasFinalArt -> if (landscape) 1f else 0f
        retainedPortrait != null -> 0f
        retainedWide != null || landscape -> 1f
        else -> 0f
    }
    LaunchedEffect(finalProgress) {
        fadeProgress.animateTo(
            targetValue = finalProgress,
            animationSpec = tween(durationMillis = 280, easing = NetflixMotionEasing)
        )
    }
    // Once either orientation has loaded, the blend painter is returned instead of the async
    // painter, so a newer request still loading never blanks the card.
    return if (retainedPortrait != null || retainedWide != null) {
        remember(retainedPortrait, retainedWide, fadeProgress) {
            NetflixArtworkBlendPainter(
                poster = retainedPortrait,
                backdrop = retainedWide,
                progress = fadeProgress.asState()
            )
        }
    } else {
        asyncPainter
    }
}

fun sharesWideArt(category: Category, item: MediaItem, watching: Boolean): Boolean {
    return !category.id.startsWith("collection_row_") &&
        !item.isIptvChannel() &&
        netflixWideArt(item, watching) != null
}

// The image request of a row card's art: [raw] sized to the card's slot in pixels (a backdrop
// size for [landscape] art, else a poster size); INEXACT lets a larger cached image be reused.
fun netflixArtworkRequest(
    context: Context,
    density: Density,
    item: MediaItem,
    raw: String,
    landscape: Boolean,
    width: Dp,
    height: Dp,
): ImageRequest {
    val widthPx = with(density) { width.roundToPx() }.coerceAtLeast(1)
    val heightPx = with(density) { height.roundToPx() }.coerceAtLeast(1)
    val kind = if (landscape) TmdbImageSizing.Kind.BACKDROP else TmdbImageSizing.Kind.POSTER
    return ImageRequest.Builder(context)
        .data(TmdbImageSizing.forSlot(raw, widthPx, heightPx, kind))
        .size(widthPx, heightPx)
        .precision(Precision.INEXACT)
        .build()
}
