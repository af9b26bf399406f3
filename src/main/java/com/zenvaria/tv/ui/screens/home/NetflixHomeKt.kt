/*
 * Builds the home screen's row layout: a full-width billboard at the top, then one lazily composed
 * item per category, plus the cards, meta lines and image helpers those rows use.
 * NetflixTvHomeRowsLayer reads HomeFocusState and turns the focused row index into a list index,
 * with the billboard at 0 and categories from 1. It also records the on-screen bounds of a focused
 * live-channel card so NetflixChannelPreview can play over it. Card art goes through Coil requests
 * whose pixel size comes from the card's Dp slot, and rememberNetflixArtwork keeps the last loaded
 * poster and wide image for each row item so the two can be cross-faded. Plain helper functions
 * choose a billboard title and keep it stable. Layout modifiers read animated State values during
 * layout, so spacing, size and offscreen caching change without recomposing the row.
 */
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
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListPrefetchStrategy
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.data.model.isPortrait
import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import com.zenvaria.tv.ui.components.CardClearLogo
import com.zenvaria.tv.ui.components.WatchedBadge
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntOffset
import com.zenvaria.tv.ui.components.AppTopBarHeight
import kotlin.math.roundToInt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.animation.core.AnimationSpec
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode

// Netflix-layout home screen: a full-bleed billboard for the selected title with its logo or
// title, metadata, overview and Play/More Info buttons. Overview cleanup is shared from
// HomeScreen.kt.

internal val NetflixMotionEasing = CubicBezierEasing(0.20f, 0f, 0f, 1f)

/**
 * A dark, slightly blurred drop shadow placed under white text that sits on artwork, so the text
 * stays readable over bright images; the billboard, meta line, row titles and card titles all use
 * it.
 */
private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)

/**
 * Stacks the billboard from back to front: the cropped backdrop, an optional trailer, two scrims,
 * then the info block at the bottom-start corner. BoxWithConstraints supplies the width and height
 * that the image request and trailer area are derived from.
 */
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
        // The 16:9 height for the full width, capped at the available height. For example, 960dp
        // of width gives 540dp, but if the box is only 500dp tall the area is 960x500.
        val playerHeight = minOf(availableHeight, availableWidth * 0.5625f)
        // The request is rebuilt only when the art or the slot size changes. The backdrop is
        // preferred and image is the fallback; a missing or blank value yields null, so no image
        // is drawn.
        val backdropModel = remember(item?.backdrop, item?.image, availableWidth, playerHeight) {
            val rawBackdrop = (item?.backdrop ?: item?.image)?.takeIf { it.isNotBlank() }
                ?: return@remember null
            // Pixel sizes are kept at 1 or more, so a box that measures zero still produces a
            // valid request size.
            val widthPx = with(density) { availableWidth.roundToPx() }.coerceAtLeast(1)
            val heightPx = with(density) { playerHeight.roundToPx() }.coerceAtLeast(1)
            // INEXACT lets Coil reuse a larger cached bitmap instead of decoding a new one at the
            // exact size; the 250 ms crossfade fades the backdrop in over the black background.
            ImageRequest.Builder(context)
                .data(TmdbImageSizing.forSlot(rawBackdrop, widthPx, heightPx, TmdbImageSizing.Kind.BACKDROP))
                .size(widthPx, heightPx)
                .precision(Precision.INEXACT)
                .crossfade(250)
                .build()
        }
        // With no art, nothing is drawn here and the scrims and text sit directly on the parent's
        // background.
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
            // The trailer covers the same 16:9 area the backdrop request was sized for. It is
            // composed only while the hero trailer is active and a key exists, so leaving the hero
            // removes the player.
            TrailerPlayer(
                previewTrailerKey,
                Modifier.requiredSize(availableWidth, playerHeight),
                280L,
                previewAudioLevel
            )
        }
        // Scrims and info are drawn only for a real item; a null item leaves just the backdrop and
        // trailer layers, which are empty as well when there is no art or key.
        if (item != null) {
            // Scrims behind the title + metadata + overview + action buttons at the bottom-start.
            val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithCache {
                        // The horizontal gradient runs from the start edge: 82% black at the edge,
                        // 50% at 35% of the width, and clear from 60% on. At 1000px wide in LTR
                        // the image is clear from x=600; in RTL startX is 1000 and it is clear
                        // from x=400.
                        val edge = if (isRtl) size.width else 0f
                        val far = if (isRtl) 0f else size.width
                        val gradient = Brush.horizontalGradient(
                            0f to Color.Black.copy(alpha = 0.82f),
                            0.35f to Color.Black.copy(alpha = 0.5f),
                            0.6f to Color.Transparent,
                            startX = edge,
                            endX = far
                        )
                        // The bottom scrim is clear over the top 55% of the height and darkens to
                        // 70% black at the bottom edge, under the buttons.
                        val bottomScrim = Brush.verticalGradient(
                            0.55f to Color.Transparent,
                            1f to Color.Black.copy(alpha = 0.7f),
                            startY = 0f,
                            endY = size.height
                        )
                        // drawWithCache builds both brushes only when the size or isRtl changes;
                        // each frame just draws the horizontal scrim and then the bottom one over
                        // it.
                        onDrawBehind {
                            drawRect(brush = gradient)
                            drawRect(brush = bottomScrim)
                        }
                    }
            )
            // The info block takes 58% of the width from the start edge. Its padding is applied
            // inside that width, so text wraps before reaching the lighter right-hand part of the
            // image.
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
    // The logo or title, meta line, overview and buttons stack with 10dp between them,
    // left-aligned (start-aligned in RTL).
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A clear logo replaces the text title when one exists. It fits in an 88dp-tall slot up to
        // 340dp wide and is aligned bottom-start so it rests on the meta line.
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
            // Without a logo the title is drawn large and bold, limited to two lines with an
            // ellipsis.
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
        // The meta line is drawn at 15 for the billboard; that value sets both the text size in sp
        // and the IMDb badge size.
        NetflixMetaLine(item, 15)
        val context = LocalContext.current
        // The overview is cleaned and shortened once per overview text and context. The Text below
        // still ellipsizes after three lines if the 170-character cut is too long for the width.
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
        // Together with the column's 10dp spacing, this gives 14dp above the button row.
        Spacer(modifier = Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Play shows as focused whenever isPlayFocused is false, so it stays highlighted as
            // the default. More Info shows as focused only when isPlayFocused is true and
            // heroButtonIndex is 1. For example, (true, 1) highlights More Info alone, and (false,
            // 1) highlights Play alone.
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
 * Squeezes runs of whitespace to single spaces, then returns texts of 170 characters or fewer
 * unchanged. Longer texts are cut at 170, moved back to the last space (the whole cut is kept if
 * it has no space), and have trailing . , ; : removed before "..." is added. For example, "...sat
 * on the ma" becomes "...sat on the...".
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
    // Watched items never get a status label, even if they still have a next episode or minutes
    // left.
    if (item.isWatched) return null
    // TV items are labelled by their next episode; every other media type is labelled by the
    // minutes remaining.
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
        // Only a positive remaining time gives a label; null or zero minutes return null, so no
        // badge is drawn.
        item.timeRemainingMinutes?.takeIf { it > 0 }?.let { minutes ->
            timeRemainingBadgeLabel(minutes, false)
        }
    }
}

/**
 * Draws one line of "  •  "-separated facts about the item, followed by an IMDb badge once a
 * positive rating is known. size is used as sp for the text and as the scale for the badge.
 * yearOverride, when given, replaces the item's year.
 */
@Composable
private fun NetflixMetaLine(item: MediaItem, size: Int, yearOverride: String? = null) {
    val context = LocalContext.current
    // The pills are rebuilt only when one of the fields they read changes. Blank values are
    // skipped, so an item with only a type and a year shows two pills, for example "series label
    // •  2019".
    val pills = remember(item.id, item.mediaType, item.genreIds, item.year, item.duration, item.contentRating, context, yearOverride) {
        buildList {
            // The first pill is always the type label: the series string for TV items, and the
            // movie string for every other type.
            add(if (item.mediaType == MediaType.TV) context.getString(R.string.series) else context.getString(R.string.movie))
            // Only the first genre whose id maps to a name is shown; an empty or unmapped list
            // adds nothing.
            genreNames(context, item.mediaType, item.genreIds).firstOrNull()?.let(::add)
            (yearOverride ?: item.year).takeIf { it.isNotBlank() }?.let(::add)
            // A duration of "0m" is treated like a blank one and left out.
            item.duration.takeIf { it.isNotBlank() && it != "0m" }?.let(::add)
            item.contentRating?.takeIf { it.isNotBlank() }?.let(::add)
        }
    }
    // The cached rating is keyed on the item's identity, so a new item starts with no badge
    // instead of showing the previous item's rating.
    val cachedRating = remember(item.id, item.mediaType) { mutableStateOf("") }
    // Only show the IMDb badge once the rating parses to a positive value
    LaunchedEffect(item.id, item.mediaType, item.imdbRating) {
        // The cache is written only when the rating parses above zero. A later rating that does
        // not parse to a positive number for the same item leaves the last good value on screen.
        val rating = item.imdbRating
        val ratingValue = parseRatingValue(rating)
        if (ratingValue > 0f) {
            cachedRating.value = rating
        }
    }
    // The badge scales with the text size: at 15 it is 33dp wide and 16.5dp tall, and at 13 it is
    // 28.6dp by 14.3dp.
    val scaleSvg = size.toFloat()
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // weight with fill = false lets the pills shrink and ellipsize to leave room for the
        // badge, without stretching, so the separator and badge follow the text directly.
        Text(
            text = pills.joinToString("  •  "),
            color = Color.White.copy(alpha = 0.92f),
            style = ZenvariaTypography.caption.copy(fontSize = size.sp, fontWeight = FontWeight.Bold, shadow = NetflixTextShadow),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false)
        )
        // The separator and badge are added only once a rating has been cached; before that the
        // line ends after the pills.
        if (cachedRating.value.isNotEmpty()) {
            Text(
                text = "  •  ",
                color = Color.White.copy(alpha = 0.92f),
                style = ZenvariaTypography.caption.copy(fontSize = size.sp, fontWeight = FontWeight.Bold)
            )
            val badge = cachedRating.value
            // The badge loads through Coil's app-wide image loader for this context.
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
    // The live tag is followed by the channel's title and subtitle on one line.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The tag is uppercased with Locale.ROOT, so the result does not depend on the device
        // locale's casing rules.
        Text(
            text = stringResource(R.string.live).uppercase(Locale.ROOT),
            modifier = Modifier
                .background(Color(0xFFE50914), RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.White,
            style = ZenvariaTypography.caption.copy(fontSize = 11.sp, fontWeight = FontWeight.Black)
        )
        // Blank parts are dropped and duplicates merged, so a title and subtitle that are both
        // "News" show once, and two blanks give an empty line.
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
    // This one colour is passed to the icon and the label, so both flip together when focus
    // changes.
    val contentColor = if (focused) Color.Black else Color.White
    // A 50% corner shape makes a pill at any height. The background comes before the padding, so
    // it fills the padded area.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.22f))
            .padding(horizontal = 22.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon slot receives the tint rather than choosing its own.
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

/**
 * Draws the card first and then a 2dp white rounded outline around it. The cards apply this before
 * their clip, so the clip does not cut the outline off.
 */
private fun Modifier.netflixFocusRing(): Modifier {
    return drawWithContent {
        drawContent()

        // The outline is pushed outward by inset. At density 2 the stroke is 4px and inset is
        // 1.5px, so the stroke spans -3.5px to 0.5px and overlaps the card edge by half a pixel,
        // which leaves no gap between the two.
        val stroke = 2.dp.toPx()
        val inset = stroke / 2f - 0.5f
        // The corner radius grows by the same inset, so the outline stays concentric with the
        // cards' 10dp clip.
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

/**
 * Forces the content to the exact Dp sizes held in two State values, ignoring the incoming
 * constraints. The values are read inside the layout block, so an animation changes only the
 * layout pass and not composition. Negative sizes are measured as 0.
 */
internal fun Modifier.netflixMorphSize(width: State<Dp>, height: State<Dp>): Modifier {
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

/**
 * A row counts as special when its id has the collection prefix, or when its first non-placeholder
 * item passes isSpecialItem. A row that is empty or holds only placeholders is special only
 * through the id prefix.
 */
internal fun netflixRowIsSpecial(category: Category, isSpecialItem: (MediaItem) -> Boolean): Boolean {
    if (category.id.startsWith("collection_row_")) return true
    val representative = category.items.firstOrNull { !it.isPlaceholder }
    return representative != null && isSpecialItem(representative)
}

// Measures the content with extra room on every side, draws it in its own layer,
// then gives the room back so the row keeps its original size.
fun Modifier.netflixRowRenderCache(enabled: Boolean, ready: State<Boolean>? = null): Modifier {
    // When disabled the modifier chain is returned untouched, so an active row gets no extra layer
    // and no layout wrappers.
    if (!enabled) return this
    return layout { measurable, constraints ->
            val hoverGrowth = 8.dp.roundToPx().coerceAtLeast(16)
            val horizontalGrowth = hoverGrowth * 2
            // The outer layout gives the inner chain constraints that are 2×growth larger on both
            // axes. Together with the inner layout's shrink, the child ends up measured against
            // the row's own constraints.
            val paddedConstraints = constraints.offset(horizontalGrowth, horizontalGrowth)
            val placeable = measurable.measure(paddedConstraints)
            // The reported size is the enlarged content minus the margin, clamped to the row's
            // constraints. Placing the content at -growth puts the extra band outside the row on
            // every side, so the row's position and size do not move.
            layout(
                constraints.constrainWidth(placeable.width - horizontalGrowth),
                constraints.constrainHeight(placeable.height - horizontalGrowth)
            ) {
                placeable.place(-hoverGrowth, -hoverGrowth)
            }
        }
        // Offscreen compositing unless ready reports false.
        .graphicsLayer {
            // ready is read inside the layer block, so switching between Offscreen and Auto
            // updates the layer without recomposition; with no ready state the layer is always
            // offscreen.
            compositingStrategy = if (ready == null || ready.value) CompositingStrategy.Offscreen else CompositingStrategy.Auto
        }
        .layout { measurable, constraints ->
            val hoverGrowth = 8.dp.roundToPx().coerceAtLeast(16)
            val horizontalGrowth = hoverGrowth * 2
            // The inner layout undoes the growth: it measures the row with the constraints shrunk
            // back, reports a size 2×growth larger, and places the row at +growth, inside the
            // layer's margin.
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

/**
 * Adds animated space below the content. The content is measured with the maximum height reduced
 * by that space, and the space is added back to the reported height. At density 2, a bottom of
 * 20dp is 40px, so 300px of content reports 340px, clamped to the constraints.
 */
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
            // placeRelative mirrors placement in RTL; with an x of 0 the content stays at the
            // start edge either way.
            placeable.placeRelative(0, 0)
        }
    }
}

// Prefers the episode still while watching, otherwise the backdrop.
fun netflixWideArt(item: MediaItem, watching: Boolean): String? {
    // The episode still is used only while watching and only when it is non-blank; otherwise the
    // backdrop is used if non-blank, and null means the item has no wide art.
    val backdrop = item.backdrop?.takeIf(String::isNotBlank)
    return item.episodeStill?.takeIf { watching && it.isNotBlank() } ?: backdrop
}

/**
 * Fits a 16:9 box inside width×height by capping the width at height×16/9 and the height at
 * width×9/16. For 400×300 the width stays 400 (the cap is 533.3) and the height becomes 225,
 * giving 400×225.
 */
fun netflixWideBox(width: Dp, height: Dp): Pair<Dp, Dp> {
    val osHeight = 1.7777778f * height.value
    return width.coerceAtMost(osHeight.dp) to height.coerceAtMost((width.value * 0.5625f).dp)
}

/**
 * Returns the logos for a row's items, keyed "mediaType_id", holding only the items that have a
 * logo in rowTmdbLogos.
 */
@Composable
fun rememberNetflixRowLogos(
    items: List<MediaItem>,
    rowTmdbLogos: Map<String, String>,
): Map<String, String> {
    // Keys are recomputed only when the items list changes.
    val itemKeys = remember(items) {
        items.map { item -> "${item.mediaType}_${item.id}" }
    }
    // Lookups run on every recomposition. They are used as a remember key, so the map is rebuilt
    // only when a looked-up value actually changes, for example when a logo arrives later.
    val resolved = itemKeys.map { key -> rowTmdbLogos[key] }
    val logos = remember(itemKeys, resolved) {
        // Items with no logo are left out of the map rather than mapped to null.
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

/**
 * The billboard's identity is compared by homeRowItemKey. When the previous title is still among
 * the candidates, the fresh object is returned so updated fields show. When it is gone, the
 * previous object is kept as it was, so the billboard never jumps on a reload.
 */
fun stableNetflixBillboard(
    previous: MediaItem?,
    candidates: List<MediaItem>,
    pick: (List<MediaItem>) -> MediaItem?,
): MediaItem? {
    // An existing billboard is kept (refreshed from the candidates when still present);
    // a new one is only picked when there is none yet.
    if (previous != null) {
        // For example, if the previous key is "TV_42" and the candidates include TV_42, that
        // candidate is returned even when it sits at a different position.
        return candidates.firstOrNull { homeRowItemKey(it) == homeRowItemKey(previous) } ?: previous
    }
    // pick is called only with a non-empty list; with no previous title and no candidates the
    // result is null.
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
    // The loader, context and density are read in composition so the effect below can build
    // requests without composable calls.
    val context = LocalContext.current
    val density = LocalDensity.current
    // The effect restarts when the focus, the active flag or the items change, which cancels a
    // pending delay; only focus that rests for 280 ms triggers any requests.
    LaunchedEffect(focusedIndex, active, items) {
        // Nothing is prefetched for a row that is not active or has no focused card (-1).
        if (!active || focusedIndex < 0) return@LaunchedEffect
        delay(280)
        val loader = Coil.imageLoader(context)
        // Neighbours are fetched in this order: next, second next, previous, third next. getOrNull
        // drops indices out of range, so focus on card 0 skips -1, and placeholders and items
        // without wide art are skipped too.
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

/**
 * Returns the painter for a row card's art. It remembers the last successful poster and wide image
 * for the same row item, so switching orientation can cross-fade between them instead of showing
 * an empty card while the other loads.
 */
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
    // Landscape cards use wide art and fall back to the poster image; portrait cards always use
    // the poster image.
    val artUrl = if (landscape) netflixWideArt(item, watching) ?: item.image else item.image
    // Last successfully loaded art of each orientation, kept for the same row item.
    var retainedPortrait by remember(homeRowItemKey(item)) {
        mutableStateOf<Painter?>(null)
    }
    var retainedWide by remember(homeRowItemKey(item)) {
        mutableStateOf<Painter?>(null)
    }
    // With no URL the card shows whatever art was retained (the poster first), or else a
    // transparent painter.
    if (artUrl.isBlank()) {
        val retained = retainedPortrait ?: retainedWide
        return retained
            ?: remember {
                ColorPainter(Color.Transparent)
            }
    }

    // The request depends on the URL and slot, not on the item object, so unrelated item changes
    // reuse the same request and its cache key.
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
    // Only a success whose memory cache key matches the current request is stored. A late result
    // from an earlier URL or size therefore cannot overwrite the slot.
    val asyncPainter = rememberAsyncImagePainter(
        model = request,
        imageLoader = imageLoader,
        onState = { state ->
            if (
                state is AsyncImagePainter.State.Success &&
                state.result.request.memoryCacheKey == request.memoryCacheKey
            ) {
                // The success is stored in the slot for the current orientation, so loading wide
                // art never replaces a retained poster.
                if (landscape) retainedWide = state.painter else retainedPortrait = state.painter
            }
        }
    )
    // Progress 1 stands for wide art and 0 for the poster. It starts at the current orientation
    // and resets when the row item changes.
    val fadeProgress = remember(homeRowItemKey(item)) {
        Animatable(if (landscape) 1f else 0f)
    }
    // hasFinalArt is true once art for the requested orientation has loaded.
    val hasFinalArt = if (landscape) {
        retainedWide != null
    } else {
        retainedPortrait != null
    }
    // The target stays on art that is already loaded until the requested art arrives. For example,
    // a landscape request with only the poster retained stays at 0, then moves to 1 when the wide
    // success is stored. With nothing retained, landscape aims at 1 and portrait at 0.
    val finalProgress = when {
        hasFinalArt -> if (landscape) 1f else 0f
        retainedPortrait != null -> 0f
        retainedWide != null || landscape -> 1f
        else -> 0f
    }
    // Each new target restarts the 280 ms animation from the current value, so a quick
    // back-and-forth reverses smoothly instead of jumping.
    LaunchedEffect(finalProgress) {
        fadeProgress.animateTo(
            targetValue = finalProgress,
            animationSpec = tween(durationMillis = 280, easing = NetflixMotionEasing)
        )
    }
    // Once any art is retained, the blend painter receives both slots and the progress as a State.
    // Before that, the async painter is returned directly so Coil's loading state shows.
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

/**
 * A card can show wide art only outside collection rows, only when it is not a live channel, and
 * only when netflixWideArt finds a still or backdrop.
 */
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
    // The slot is converted to pixels with the current density and kept at 1px or more, so a
    // zero-sized slot still gives a valid request size.
    val widthPx = with(density) { width.roundToPx() }.coerceAtLeast(1)
    val heightPx = with(density) { height.roundToPx() }.coerceAtLeast(1)
    // The image kind follows the orientation, so forSlot receives backdrop sizing for wide cards
    // and poster sizing otherwise.
    val kind = if (landscape) TmdbImageSizing.Kind.BACKDROP else TmdbImageSizing.Kind.POSTER
    return ImageRequest.Builder(context)
        .data(TmdbImageSizing.forSlot(raw, widthPx, heightPx, kind))
        .size(widthPx, heightPx)
        .precision(Precision.INEXACT)
        .build()
}

/**
 * Plays the shared preview player over a live channel card. The next item's backdrop is shown
 * behind it, and a black cover with a spinner stays up until firstFrameRendered turns true.
 */
@Composable
private fun NetflixChannelPreview(
    player: ExoPlayer,
    currentItem: MediaItem?,
    nextItem: MediaItem?,
    modifier: Modifier = Modifier,
) {
    // Tracks which player instance the view was last bound to, so a swap can be detected in
    // update.
    val activePlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    // Cleared whenever the player instance changes; it is handed to the player listener below, and
    // the spinner cover shows until it becomes true.
    val firstFrameRendered = remember { mutableStateOf(false) }
    // The listener is created once per player; these State holders give it the current and next
    // items without rebuilding it on each recomposition.
    val latestCurrentItem = rememberUpdatedState(currentItem)
    val latestNextItem = rememberUpdatedState(nextItem)

    // The listener is attached when the player changes. The closure on the last line is the
    // effect's dispose result, built from the same player and listener.
    DisposableEffect(player) {
        val listener = NetflixHomeNetflixChannelPreviewListenerClosure1x1x1(
            latestCurrentItem,
            latestNextItem,
            firstFrameRendered,
            player,
        )
        player.addListener(listener)
        NetflixHomeNetflixChannelPreviewLambdaInlinedOnDisposeClosure5x0x1(player, listener)
    }

    // The next channel's backdrop is requested at 836x470 pixels.
    val nextBackdrop = nextItem?.backdrop?.browseHeroBackdropUrl(836, 470)
    Box(
        modifier = modifier
            .clipToBounds()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // When the next item has art it is drawn under the video, with an 18% black dim and a
        // faint white border.
        if (!nextBackdrop.isNullOrBlank()) {
            CachedHeroArtwork(
                url = nextBackdrop,
                modifier = Modifier
                    .fillMaxSize()
                    .border(3.dp, Color.White.copy(alpha = 0.08f)),
                animateChanges = false,
            )
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.18f)))
        }

        // factory configures the PlayerView once. update runs on each recomposition and binds the
        // player only while there is a current item; a null item unbinds it.
        AndroidView(
            factory = { context ->
                PlayerView(context).apply {
                    // The buffering spinner shows only during playback, there are no on-screen
                    // controls, and zoom mode crops the video to fill the card without bars.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                    // Keep the bounded 836x470 preview window black until the
                    // first decoded frame exists.
                    artworkDisplayMode = PlayerView.ARTWORK_DISPLAY_MODE_OFF
                    setBackgroundColor(android.graphics.Color.BLACK)
                }
            },
            onRelease = {
                // Preview players are released by their owning cache, not each
                // disposable row slot.
            },
            update = { view ->
                if (activePlayer.value !== player) {
                    // A new player instance counts as not yet rendered, so the cover comes back
                    // until its first frame.
                    firstFrameRendered.value = false
                    activePlayer.value = player
                }
                view.player = if (currentItem == null) null else player
            },
            modifier = Modifier.fillMaxSize(),
        )

        // The cover hides the black video surface and the backdrop while a current item is bound
        // but has not rendered.
        if (currentItem != null && !firstFrameRendered.value) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black),
                contentAlignment = Alignment.Center,
            ) {
                // A corner of 18dp on a 32dp box exceeds half its side, so the shape draws as a
                // circle.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .border(0.8.dp, Color.White.copy(alpha = 0.24f), RoundedCornerShape(18.dp))
                        .background(Color.Black.copy(alpha = 0.28f)),
                    contentAlignment = Alignment.Center,
                ) {
                    androidx.compose.material3.CircularProgressIndicator(
                        color = Color.White.copy(alpha = 0.80f),
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(14.dp),
                    )
                }
            }
        }
    }
}

/**
 * The row's large focused card. Live channels go to NetflixChannelCard; every other item shows art
 * (or focusPainter), an optional trailer, a scrim, a logo or title, and continue-watching extras
 * when showMetadata is set.
 */
@Composable
internal fun NetflixFeaturedCard(
    item: MediaItem,
    clearLogo: String?,
    width: Dp,
    height: Dp,
    showMetadata: Boolean,
    trailerUrl: String?,
    trailerStartDelayMs: Long,
    trailerVolume: Float,
    onLayout: (LayoutCoordinates) -> Unit = {},
    focusPainter: Painter? = null,
) {
    // The 10dp shape matches the focus ring's radius.
    val shape = RoundedCornerShape(10.dp)
    // Channel cards return early, so none of the image, trailer or metadata code below runs for
    // them.
    if (item.isIptvChannel()) {
        NetflixChannelCard(item, width, height, onLayout)
        return
    }

    val context = LocalContext.current
    val density = LocalDensity.current
    // The time the card first appeared for this item; the trailer delay counts from here.
    val mountStartedAt = remember(item.id, item.mediaType) { SystemClock.elapsedRealtime() }
    // No request is built when a focusPainter is supplied, or when neither a backdrop nor an image
    // is set. The key includes whether a painter exists, so switching between the two paths
    // rebuilds the request.
    val imageRequest = remember(item.backdrop, item.image, width, height, focusPainter != null) {
        if (focusPainter != null) return@remember null
        val raw = item.backdrop ?: item.image
        if (raw.isNullOrBlank()) return@remember null
        val wPx = with(density) { width.roundToPx() }.coerceAtLeast(1)
        val hPx = with(density) { height.roundToPx() }.coerceAtLeast(1)
        ImageRequest.Builder(context)
            .data(
                TmdbImageSizing.forSlot(
                    raw,
                    wPx,
                    hPx,
                    TmdbImageSizing.Kind.BACKDROP
                )
            )
            .size(wPx, hPx)
            .precision(Precision.INEXACT)
            .build()
    }
    // The order matters: size first, the focus ring outside the clip so it is not cut off, then
    // the clip, then the black base that shows before art loads.
    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .netflixFocusRing()
            .clip(shape)
            .background(Color.Black)
            .testTag("netflix_card_${item.mediaType}_${item.id}"),
    ) {
        // Time left until the trailer may start, counted from when the card was first shown (at least 500 ms).
        val minImageRemainingMs = remember(item.id, item.mediaType, trailerUrl) {
            (mountStartedAt + trailerStartDelayMs.coerceAtLeast(500L) - SystemClock.elapsedRealtime())
                .coerceAtLeast(0L)
        }
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
            ) {
                // A supplied painter always wins over the card's own request.
                if (focusPainter != null) {
                    Image(
                        painter = focusPainter,
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else if (imageRequest != null) {
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // The trailer sits above the still and below the scrim and text, so the title
                // stays readable over video.
                if (trailerUrl != null) {
                    TrailerPlayer(
                        youtubeKey = trailerUrl,
                        modifier = Modifier.fillMaxSize(),
                        delayMs = minImageRemainingMs,
                        volume = trailerVolume,
                    )
                }
                // The scrim is clear over the top half and reaches 65% black at the bottom, behind
                // the logo or title.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                colorStops = arrayOf(
                                    0.5f to Color.Transparent,
                                    1f to Color.Black.copy(alpha = 0.65f),
                                ),
                            ),
                        ),
                )
                // The logo sits 22dp from the bottom when metadata is shown and 16dp otherwise;
                // the text title always uses 16dp.
                if (!clearLogo.isNullOrBlank()) {
                    CardClearLogo(
                        logoUrl = clearLogo,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 16.dp, bottom = if (showMetadata) 22.dp else 16.dp)
                            .testTag("netflix_logo_${item.mediaType}_${item.id}"),
                    )
                } else {
                    Text(
                        text = item.title,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 16.dp, bottom = 16.dp)
                            .fillMaxWidth(0.6f),
                        color = Color.White,
                        style = ZenvariaTypography.sectionTitle.copy(
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Black,
                            shadow = NetflixTextShadow,
                        ),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The status label sits in the top-end corner and appears only when
                // netflixContinueWatchingLabel returns text.
                if (showMetadata) {
                    netflixContinueWatchingLabel(item)?.let { statusLabel ->
                        Text(
                            text = statusLabel,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(12.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(Color.Black.copy(alpha = 0.72f))
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .testTag("netflix_continue_status_${item.mediaType}_${item.id}"),
                            color = Color.White,
                            style = ZenvariaTypography.caption.copy(
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            ),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The bar shows only for unwatched items with progress shown and from 1 to 89
                // percent, so it is hidden at 0 and from 90 upward.
                if (showMetadata && item.showPlaybackProgress && !item.isWatched && item.progress in 1..89) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .height(4.dp)
                            .background(Color.White.copy(alpha = 0.25f))
                            .testTag("netflix_continue_progress_${item.mediaType}_${item.id}"),
                    ) {
                        // The filled width is progress/100 of the track, so 45 fills 45% of the
                        // card's width.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(item.progress.coerceIn(0, 100) / 100f)
                                .fillMaxHeight()
                                .background(Color(0xFFE50914)),
                        )
                    }
                }
                // Watched items get the badge in the bottom-end corner, in place of the label and
                // progress bar that are hidden for them.
                if (item.isWatched) {
                    WatchedBadge(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 12.dp, bottom = 12.dp)
                            .testTag("netflix_watched_${item.mediaType}_${item.id}"),
                        size = 18.dp,
                    )
                }
            }
        }
    }
}

/**
 * Shows a title over a bottom gradient, using the clear logo when there is one. focused resets to
 * false when the logo URL or loader changes, and the text title is drawn only while focused is
 * false.
 */
@Composable
fun NetflixSliceTitle(
    item: MediaItem,
    logoUrl: String?,
    modifier: Modifier = Modifier,
    imageLoader: coil.ImageLoader = Coil.imageLoader(LocalContext.current),
) {
    // focused changes only through CardClearLogo's onFocusChanged callback.
    var focused by remember(logoUrl, imageLoader) { mutableStateOf(false) }
    // The background is applied after the padding, so the gradient covers only the inner area,
    // 10dp in from each side.
    Box(
        modifier = modifier
            .padding(horizontal = 10.dp)
            .background(
                Brush.verticalGradient(
                    0.55f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.70f),
                )
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        if (!logoUrl.isNullOrBlank()) {
            CardClearLogo(
                logoUrl = logoUrl,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 10.dp, end = 10.dp, bottom = 14.dp)
                    .testTag("netflix_slice_logo_${item.mediaType}_${item.id}"),
                imageLoader = imageLoader,
                onFocusChanged = { focused = it },
            )
        }
        // With no logo, focused never changes, so the text title is always shown.
        if (!focused) {
            Text(
                text = item.title,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 10.dp, end = 10.dp, bottom = 12.dp),
                color = Color.White,
                style = ZenvariaTypography.sectionTitle.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Black,
                    shadow = NetflixTextShadow,
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Hosts the billboard and the category rows in one vertical list. It derives sizes from the screen
 * height, drives scrolling from HomeFocusState through two effects, and overlays the channel
 * preview at the focused channel card's measured bounds.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NetflixTvHomeRowsLayer(
    focusState: HomeFocusState,
    categories: List<Category>,
    content: NetflixHomeContent,
    startPadding: Dp,
    rowContentType: (MediaItem) -> Boolean,
    categoryHasMoreMap: Map<String, Boolean>,
    onItemClick: (MediaItem) -> Unit,
    onLoadMoreCategory: (Category) -> Unit,
    cardLogoUrls: Map<String, String>,
    animateRows: Boolean,
    onViewAllCategory: (Category) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Bottom padding equal to the full height lets the list scroll any item, including the
        // last row, to the top of the viewport.
        val previewBottomGap = maxHeight

        val topAreaInset = AppTopBarHeight + 6.dp

        // The billboard fills the height below the top inset minus 70dp, and never goes under
        // 200dp. If the height minus the inset is 480dp, the billboard is 410dp tall.
        val rowHeight = (maxHeight - topAreaInset - 70.dp).coerceAtLeast(200.dp)

        // The preview height is 36% of the screen, clamped to 150..290dp: 540dp gives 194.4dp, and
        // 1000dp gives 290dp.
        val previewHeight = (maxHeight * 0.36f).coerceIn(150.dp, 290.dp)

        // The prefetch strategy instance is created once and handed to the list state.
        val nextRowTransitionStrategy = remember {
            NetflixNextRowPrefetchStrategy()
        }

        val rowListState = rememberLazyListState(
            prefetchStrategy = nextRowTransitionStrategy,
        )

        // Row 0 is the billboard, so category rows start at index 1.
        val rowTransitionTargetIndex = if (focusState.isHeroFocused) 0 else focusState.currentRowIndex + 1

        // The current row id lets the effect below restart when a reload replaces the category at
        // the same index.
        val currentRowId = if (!focusState.isHeroFocused) {
            categories.getOrNull(focusState.currentRowIndex)?.id
        } else {
            null
        }

        // -1 means no transition has run yet.
        val lastTransitionIndex = remember { mutableIntStateOf(-1) }

        // rememberSaveable keeps this index across activity recreation, unlike the plain
        // remembered states around it.
        val savedRowIndex = rememberSaveable { mutableIntStateOf(0) }

        val transitionAnimatable = remember { Animatable(0f) }

        val isRowTransitioning = remember { mutableStateOf(false) }

        // The keys restart the effect when the target index, the row id or the scroll reset
        // request changes. Its body is the closure built from the focus state, the list state, the
        // animatable and the three bookkeeping states.
        LaunchedEffect(
            rowTransitionTargetIndex,
            currentRowId,
            focusState.scrollResetRequest,
            NetflixHomeNetflixTvHomeRowsLayerClosure1x1x1(
                focusState,
                rowTransitionTargetIndex,
                rowListState,
                transitionAnimatable,
                lastTransitionIndex,
                savedRowIndex,
                isRowTransitioning,
            ),
        )

        // Ids are taken once per categories list; the list compares by value, so the next effect
        // reruns only when ids change, not when a row's items change.
        val categoryIds = remember(categories) { categories.map { category -> category.id } }

        // This second effect restarts only when the set of category ids changes, working on the
        // same list state and transition bookkeeping.
        LaunchedEffect(
            categoryIds,
            NetflixHomeNetflixTvHomeRowsLayerClosure1x2x1(
                rowListState,
                rowTransitionTargetIndex,
                lastTransitionIndex,
                isRowTransitioning,
            ),
        )

        // The coordinates of the rows container, used as the origin for the preview bounds.
        val currentRowCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }

        // The last measured bounds of the focused channel card, in container pixels; the preview
        // overlay waits until this is set.
        val previewBoundsPx = remember { mutableStateOf<Rect?>(null) }

        // Stores the bounds of a positioned row item relative to the rows container.
        val recordCurrentRowBounds = remember {
            { layoutCoordinates: LayoutCoordinates ->
                val containerCoordinates = currentRowCoordinates.value
                // Bounds are computed only when both layouts are attached; otherwise the last
                // value is kept.
                if (containerCoordinates != null) {
                    val attachedContainer = containerCoordinates.takeIf {
                        it.isAttached && layoutCoordinates.isAttached
                    }
                    if (attachedContainer != null) {
                        // clipBounds = false gives the card's full rectangle, even when part of it
                        // lies outside the container.
                        previewBoundsPx.value = attachedContainer.localBoundingBoxOf(layoutCoordinates, false)
                    }
                }
            }
        }

        // The preview target is the focused item only while focus is in the rows and that item is
        // a live channel; sidebar or hero focus gives null.
        val previewScrollTarget =
            if (!focusState.isSidebarFocused && !focusState.isHeroFocused) {
                // The index is applied to navigableHomeItems, the same list the rails show, so it
                // points at the card that actually has focus.
                categories.getOrNull(focusState.currentRowIndex)?.let { category ->
                    category.items
                        .let(::navigableHomeItems)
                        .getOrNull(focusState.currentItemIndex)
                        ?.takeIf { item -> item.isIptvChannel() }
                }
            } else {
                null
            }

        // The content of each category row.
        val rowContent = NetflixRowItemContent(
            categories,
            focusState,
            categoryHasMoreMap,
            rowContentType,
            rowListState,
            content,
            cardLogoUrls,
            isRowTransitioning,
            previewHeight,
            startPadding,
            recordCurrentRowBounds,
            onItemClick,
            onLoadMoreCategory,
            onViewAllCategory,
            animateRows,
        )

        // The container starts below the top bar and clips, so rows scrolled upward do not draw
        // into the top bar area; its coordinates are the origin for the preview bounds.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topAreaInset)
                .clipToBounds()
                .onGloballyPositioned { layoutCoordinates ->
                    currentRowCoordinates.value = layoutCoordinates
                },
        ) {
            // The list's scroll position is driven by the effects through rowListState.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("netflix_vertical_rails"),
                state = rowListState,
                contentPadding = PaddingValues(bottom = previewBottomGap),
            ) {
                // The billboard item always exists, even when hidden (then it is empty), so
                // categories stay at list index row + 1.
                item(
                    key = "netflix_billboard",
                    contentType = "netflix_billboard",
                ) {
                    if (!content.billboardHidden) {
                        // The trailer plays only while the hero has focus, and the Play and More
                        // Info highlight follows the hero only when the sidebar does not also
                        // claim focus.
                        NetflixBillboard(
                            content.billboardItem,
                            content.billboardLogoUrl,
                            content.billboardTrailerKey,
                            content.trailerVolume,
                            focusState.isHeroFocused,
                            focusState.isHeroFocused && !focusState.isSidebarFocused,
                            focusState.heroButtonIndex,
                            1f,
                            Modifier
                                .fillMaxWidth()
                                .height(rowHeight),
                        )
                        // Adds 14dp between the billboard and the first row.
                        Spacer(modifier = Modifier.height(14.dp))
                    }
                }

                // The key depends only on the category id, so rows keep their state when
                // categories are reordered or inserted.
                val rowKey: (Int, Category) -> Any = { _, category ->
                    stableHomeRowKey("netflix", category.id)
                }
                // There is one list item per category; its key and content type come from the
                // closures built with the categories, and each item runs rowContent with its
                // LazyItemScope.
                items(
                    count = categories.size,
                    key = NetflixHomeNetflixTvHomeRowsLayerE3xlaJELambdaInlinedItemsIndexedClosure0x24x0x0x1(
                        rowKey,
                        categories,
                    ),
                    contentType = NetflixHomeNetflixTvHomeRowsLayerE3xlaJELambdaInlinedItemsIndexedClosure0x24x0x0x2(
                        categories,
                        rowContentType,
                    ),
                    itemContent = { index -> rowContent.invoke(this, index) },
                )
            }
            // The player and bounds are read once here, so the null checks below hold for this
            // composition.
            val channelPreviewPlayer = content.channelPreviewPlayer
            val previewBounds = previewBoundsPx.value
            // The preview is drawn over the focused channel card once its bounds are known.
            if (previewScrollTarget != null && channelPreviewPlayer != null && previewBounds != null) {
                // Density converts the pixel bounds into the Dp size below.
                val density = LocalDensity.current
                // AbsoluteAlignment and absoluteOffset keep the pixel bounds unmirrored in RTL,
                // because they were measured in container coordinates.
                NetflixChannelPreview(
                    channelPreviewPlayer,
                    previewScrollTarget,
                    content.channelPreviewItem,
                    Modifier
                        .align(AbsoluteAlignment.TopLeft)
                        .absoluteOffset {
                            // The offset is read during placement and rounded, so bounds at
                            // (120.4, 300.6) place the preview at (120, 301).
                            IntOffset(previewBounds.left.roundToInt(), previewBounds.top.roundToInt())
                        }
                        .size(
                            with(density) { (previewBounds.right - previewBounds.left).toDp() },
                            with(density) { (previewBounds.bottom - previewBounds.top).toDp() },
                        ),
                )
            }
        }
    }
}

/**
 * One Netflix-style row: its title over a rail of cards. The focused row is expanded: its cards
 * stand at [rowHeight], the focused card as a wide featured card (its trailer after
 * [trailerDelayMs]) and the others as posters, with [expandedItem]'s line and [expandedOverview]
 * below the rail. A resting row shows small cards. The rail follows [focusedItemIndex] (the focus
 * of the input layer; -1 while another row has it) and goes back to its first card when
 * [scrollResetKey] changes; a row out of view ([isInactive]) draws from its render cache once
 * [focusReleaseEnabled] (the rows' vertical move) has rested.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun NetflixContentRow(
    category: Category,
    scrollResetKey: Int,
    cardLogoUrls: Map<String, String>,
    isRowFocused: Boolean,
    isInactive: Boolean,
    focusReleaseEnabled: State<Boolean>,
    isAboveRow: Boolean,
    focusedItemIndex: Int,
    initialScrollIndex: Int,
    focusMemoryEnabled: Boolean,
    vertical: Boolean,
    rowHeight: Dp,
    horizontalPadding: Dp,
    categoryHasMore: Boolean,
    viewAllAvailable: Boolean,
    expandedItem: MediaItem?,
    expandedOverview: String?,
    onChannelCardPlaced: (LayoutCoordinates) -> Unit,
    trailerKey: String?,
    trailerDelayMs: Long,
    trailerVolume: Float,
    loadMoreAction: () -> Unit,
    viewAllAction: () -> Unit,
    onItemClick: (MediaItem) -> Unit,
) {
    // Continue-watching rows never use poster resting cards, and they prefetch wide art as episode
    // stills.
    val isContinueWatching = category.id == "continue_watching"
    // An empty row still shows eight placeholder cards while it loads.
    val rowItems = remember(category.items) {
        // Placeholders get ids -1 to -8 and an empty title, so they can stand in as cards until
        // the real items arrive.
        if (category.items.isEmpty()) {
            (1..8).map { index -> MediaItem(id = -index, title = "", mediaType = MediaType.MOVIE, isPlaceholder = true) }
        } else {
            // Real items go through navigableHomeItems, the same list the rows layer indexes with
            // currentItemIndex.
            navigableHomeItems(category.items)
        }
    }
    // Keys are rebuilt only when the row id or its items change.
    val rowItemKeys = remember(category.id, rowItems) { stableHomeRowItemKeys(category.id, rowItems) }
    // The resting layout is read per category, so each row can rest as posters or as wide cards.
    val restingPoster = !isContinueWatching &&
        rememberCatalogueRowLayoutMode("home:${category.id}") == CardLayoutMode.POSTER
    // The focused row is expanded; a held key keeps the cards at poster width (no featured card).
    val expanded = isRowFocused
    // holdingHorizontal is true only in the focused row while focus memory is enabled.
    val holdingHorizontal = isRowFocused && focusMemoryEnabled
    // The expanded row's sizes all come from rowHeight. At 300dp, the featured card is
    // 533.3x300dp, the other posters are 200dp wide, and resting cards are 100dp (poster mode) or
    // 160dp wide.
    val bigCardHeight = rowHeight
    val bigCardWidth = rowHeight * (16f / 9f)
    val focusedPosterWidth = rowHeight * (2f / 3f)
    val restingWidth = if (restingPoster) 100.dp else 160.dp
    // Rows out of view snap to their new sizes; visible rows animate over 280 ms.
    val sizeSpec: AnimationSpec<Dp> = if (isInactive) snap() else tween(280, easing = NetflixMotionEasing)

    // The rail starts at the remembered index (at least 0) and prefetches 3 items beyond the
    // viewport.
    val rowState = rememberLazyListState(
        initialFirstVisibleItemIndex = initialScrollIndex.coerceAtLeast(0),
        prefetchStrategy = remember { LazyListPrefetchStrategy(3) },
    )
    // The rail glides to the focused card; other rows keep the card they last showed.
    val anchorIndex = if (isRowFocused && focusedItemIndex >= 0) focusedItemIndex else initialScrollIndex.coerceAtLeast(0)
    // -1 marks that no anchor has been applied yet.
    val lastAnchor = remember { mutableIntStateOf(-1) }
    // Saved across recreation and seeded with the current reset key.
    val appliedScrollReset = rememberSaveable { mutableIntStateOf(scrollResetKey) }
    // An extra horizontal offset for the rail, animated inside the scroll effect.
    val railOffset = remember { Animatable(0f) }
    // The running effect reads the current holding flag through this State without restarting when
    // it flips.
    val latestHolding = rememberUpdatedState(holdingHorizontal)
    // The scroll effect restarts on a new anchor, a focus change or a new reset key; its body is
    // the closure built from those values and the states above.
    LaunchedEffect(
        anchorIndex,
        isRowFocused,
        scrollResetKey,
        NetflixHomeNetflixContentRowClosure5x1(
            scrollResetKey, rowState, anchorIndex, isRowFocused, railOffset, lastAnchor, appliedScrollReset, latestHolding,
        ),
    )
    // A row out of view settles for a moment before it draws from its render cache.
    val cacheSettled = remember(isInactive) { mutableStateOf(false) }
    // The row must stay inactive for 280 ms before settling. Becoming active sooner cancels the
    // wait, and the remember keyed on isInactive resets settled to false.
    LaunchedEffect(isInactive) {
        if (isInactive) {
            delay(280)
            cacheSettled.value = true
        }
    }
    // Passed to the render cache as its ready state; only the effect below updates it.
    val renderCacheReady = remember { mutableStateOf(false) }
    // Restarts when the row's activity or settled state changes; its closure also receives
    // focusReleaseEnabled.
    LaunchedEffect(
        isInactive,
        cacheSettled.value,
        NetflixHomeNetflixContentRowClosure4x1(isInactive, renderCacheReady, cacheSettled, focusReleaseEnabled),
    )
    // Cards call the latest click handler without needing item content rebuilt when it changes.
    val latestOnItemClick = rememberUpdatedState(onItemClick)
    // Only the focused row prefetches; the featured card's size is the prefetch size.
    prefetchNetflixBackdrops(rowItems, focusedItemIndex, isRowFocused, isContinueWatching, bigCardWidth, bigCardHeight)
    // A row counts as ranked when its title contains "Top 10", in any letter case.
    val isRanked = category.title.contains("Top 10", ignoreCase = true)
    // The spacing goes to netflixRowSpacing as a State, so its animation re-lays out the row
    // without recomposing it.
    val rowSpacing = animateDpAsState(
        targetValue = if (expanded && vertical) 20.dp else 10.dp,
        animationSpec = sizeSpec,
        label = "netflixRowSpacing",
    )
    // Rows that scrolled above the focused one fade under the billboard area.
    val rowAlpha by animateFloatAsState(
        targetValue = if (isAboveRow) 0f else 1f,
        animationSpec = tween(280, easing = NetflixMotionEasing),
        label = "netflixRowAlpha",
    )
    // One item-content builder serves every card, carrying the sizes, flags and callbacks that
    // decide each card's width and type.
    val itemContent = NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x3(
        rowItems, categoryHasMore, rowItems, loadMoreAction, expanded, holdingHorizontal, anchorIndex, restingPoster,
        bigCardWidth, focusedPosterWidth, restingWidth, bigCardHeight, sizeSpec, isContinueWatching, category,
        latestOnItemClick, cardLogoUrls, isRanked, trailerKey, trailerDelayMs, trailerVolume, isRowFocused,
        onChannelCardPlaced,
    )
    // Spacing wraps everything. The render cache applies only to an inactive row that has settled,
    // and the alpha layer fades rows that moved above the focused one.
    Column(
        modifier = Modifier
            .netflixRowSpacing(rowSpacing)
            .netflixRowRenderCache(isInactive && cacheSettled.value, renderCacheReady)
            .graphicsLayer { alpha = rowAlpha }
            .testTag("netflix_row_${category.id}"),
    ) {
        // The row title uses the same start padding as the first card, so both line up.
        Text(
            text = category.title,
            style = ZenvariaTypography.sectionTitle.copy(fontSize = 20.sp, fontWeight = FontWeight.Bold, shadow = NetflixTextShadow),
            color = Color.White,
            modifier = Modifier.padding(start = horizontalPadding, bottom = 8.dp),
        )
        // User scrolling is off, so only the scroll effect moves the rail. End padding of one
        // featured width lets the last cards be scrolled to the anchor, and bottom alignment lines
        // cards of different heights up on their bottom edge.
        LazyRow(
            modifier = Modifier.testTag("home_rail_${category.id}"),
            state = rowState,
            contentPadding = PaddingValues(start = horizontalPadding, end = bigCardWidth),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Bottom,
            userScrollEnabled = false,
        ) {
            // Keys come from the precomputed rowItemKeys by index, so placeholders and real items
            // keep stable keys.
            items(
                count = rowItems.size,
                key = NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x1({ index, _ -> rowItemKeys[index] }, rowItems),
                contentType = NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x2(rowItems),
                itemContent = { index -> itemContent.invoke(this, index) },
            )
            // The view-all card follows the last card, at index rowItems.size.
            if (viewAllAvailable) {
                // The view-all card matches the other cards' width. It is landscape only in a
                // resting row of wide cards, and asks for focus when the focus index is
                // rowItems.size.
                item(key = category.id + "_view_all", contentType = "view_all_card") {
                    HomeViewAllCard(
                        width = if (expanded) focusedPosterWidth else restingWidth,
                        isLandscape = !expanded && !restingPoster,
                        requestFocus = isRowFocused && focusedItemIndex == rowItems.size,
                        dimmed = !isRowFocused,
                        onClick = viewAllAction,
                    )
                }
            }
        }
        // The featured title's line and overview, under the expanded row.
        AnimatedVisibility(
            visible = expanded && expandedItem != null,
            enter = expandVertically(tween(280, easing = NetflixMotionEasing)) + fadeIn(tween(140)),
            exit = shrinkVertically(tween(280, easing = NetflixMotionEasing)) + fadeOut(tween(140)),
        ) {
            // The null check repeats because the content stays composed during the exit animation,
            // when expandedItem may already be null.
            if (expandedItem != null) {
                // Only the "home_coming_up" row shows the release date in place of the year. The
                // text is at most as wide as a featured card plus a poster.
                NetflixCardDescription(
                    expandedItem,
                    expandedOverview,
                    expandedItem.releaseDate.takeIf { category.id == "home_coming_up" },
                    Modifier
                        .padding(start = horizontalPadding, top = 10.dp, end = horizontalPadding)
                        .widthIn(max = bigCardWidth + focusedPosterWidth)
                        .fillMaxWidth(),
                )
            }
        }
    }
}

/** The featured card's meta line (the [releaseDate] in place of the year when given) and its [overview]. */
@Composable
private fun NetflixCardDescription(item: MediaItem, overview: String?, releaseDate: String?, modifier: Modifier = Modifier) {
    // The meta line is drawn at 13 and the overview, when present, is shortened and kept to two
    // lines.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        NetflixMetaLine(item, 13, releaseDate)
        if (!overview.isNullOrBlank()) {
            Text(
                text = netflixShortOverview(overview),
                style = ZenvariaTypography.body.copy(fontSize = 13.sp, lineHeight = 18.sp, shadow = NetflixTextShadow),
                color = Color.White.copy(alpha = 0.85f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * A live channel's featured card: its artwork with the live line; it reports its place
 * ([onLayout]) so the channel preview can play over it.
 */
@Composable
private fun NetflixChannelCard(item: MediaItem, width: Dp, height: Dp, onLayout: (LayoutCoordinates) -> Unit) {
    // The card's coordinates go to onLayout after clipping; the rows layer can turn them into the
    // preview's bounds.
    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .netflixFocusRing()
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black)
            .onGloballyPositioned(onLayout)
            .testTag("netflix_channel_${item.id}"),
    ) {
        // The backdrop is preferred; with a blank result no image is drawn and the black
        // background shows.
        val art = (item.backdrop ?: item.image).takeIf { it.isNotBlank() }
        if (art != null) {
            AsyncImage(model = art, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // The live line sits bottom-start with 16dp of padding.
        Box(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
            NetflixLiveLine(item)
        }
    }
}

/** A hero backdrop image, cross-faded when [animateChanges]. */
@Composable
private fun CachedHeroArtwork(url: String, modifier: Modifier = Modifier, animateChanges: Boolean = true) {
    // The request is remembered per URL and crossfade flag, so recomposition does not restart the
    // load.
    val context = LocalContext.current
    val request = remember(url, animateChanges) {
        ImageRequest.Builder(context).data(url).crossfade(animateChanges).build()
    }
    AsyncImage(model = request, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
}

/** This backdrop sized for a [width] x [height] px hero slot. */
private fun String.browseHeroBackdropUrl(width: Int, height: Int): String =
    TmdbImageSizing.forSlot(this, width, height, TmdbImageSizing.Kind.BACKDROP)
