/*
 * Draws a looping horizontal deck of media cards. The centre card is shown at full size, and its
 * neighbours on each side are shrunk, shifted outward, darkened and stacked behind it. One
 * Animatable pixel offset drives every card: dragging and the auto-advance timer move it, and each
 * frame turns it into a fraction of the card width that places at most seven cards. When a move
 * finishes, the caller-owned index is changed through onCurrentIndexChanged and the offset snaps
 * back to 0. Artwork near the current index is prefetched through Coil, and LandscapeDeckCard
 * draws each card's image, logo or title, metadata, rating and overview.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.Coil
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.parseRatingValue
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The shadow, clip and border of every card all use this one shape, so their outlines match.
 */
private val LandscapeCardShape = RoundedCornerShape(20.dp)

private val CardBorderColor = Color(0x33FFFFFF) // white 20%

private val FrontCardBorderColor = Color(0x55FFFFFF) // white 33%

/**
 * The caller owns currentIndex and only receives requested changes through onCurrentIndexChanged.
 * Any index value works because every use of it is reduced modulo items.size. An
 * autoAdvanceDurationMs of 0 or less turns the timer off.
 */
@Composable
public fun StackedMovieDeck(
    items: List<MediaItem>,
    layout: LandscapeDeckLayout,
    currentIndex: Int,
    onCurrentIndexChanged: (Int) -> Unit,
    onItemClick: (MediaItem) -> Unit,
    artworkUrls: Map<String, String> = emptyMap(),
    logoUrls: Map<String, String> = emptyMap(),
    modifier: Modifier = Modifier.Companion,
    autoAdvanceDurationMs: Long = 10000L
) {
    // Returning early creates no state, and it keeps the modulo arithmetic below from dividing by
    // an item count of zero.
    if (items.isEmpty()) {
        return
    }

    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Companion.Center
    ) {
        val cardWidth = layout.cardWidthDp.dp
        val cardHeight = layout.cardHeightDp.dp
        // stepPx is the horizontal distance between neighbouring positions. A card at position p
        // is moved about p * stepPx from the centre.
        val stepPx = with(density) { layout.wingStepDp.dp.toPx() }
        val cardWidthPx = with(density) { cardWidth.toPx() }

        // The offset is in pixels, and 0 means the current card is centred. Auto-advance animates
        // it to -cardWidthPx, so negative values move the deck toward the next item.
        val animOffset = remember { Animatable(0f) }

        // Auto-advance states
        val isDraggingState = remember { mutableStateOf(false) }
        // The MutableState objects are passed to the pointer-input closure, while the delegated
        // vars are read here. Both therefore read and write the same values, and a write from
        // either side restarts the auto-advance effect keyed on them.
        var isDragging by isDraggingState
        val lastInteractionTimeState = remember { mutableStateOf(System.currentTimeMillis()) }
        var lastInteractionTime by lastInteractionTimeState

        // Prefetch backdrop and logo artwork for the cards around the current index.
        val context = LocalContext.current
        // The loader is looked up again only when the context changes.
        val imageLoader = remember(context) { Coil.imageLoader(context) }
        val artworkSizes = remember(layout, density.density) {
            landscapeDeckArtworkSizes(layout, density.density)
        }
        // Any change to the index, the items, the artwork map, the sizes or the loader disposes
        // the previous requests and queues a fresh set for the indices returned by
        // landscapeDeckPrefetchIndices.
        DisposableEffect(currentIndex, items, artworkUrls, artworkSizes, imageLoader) {
            val requests = buildList {
                for (idx in landscapeDeckPrefetchIndices(currentIndex, items.size)) {
                    val it = items[idx]
                    val backdrop = landscapeDeckArtworkUrl(it)
                    if (backdrop != null) {
                        add(
                            ImageRequest.Builder(context)
                                .data(backdrop)
                                .size(artworkSizes.backdrop.width, artworkSizes.backdrop.height)
                                .scale(coil.size.Scale.FILL)
                                .precision(coil.size.Precision.INEXACT)
                                .allowHardware(true)
                                .build()
                        )
                    }
                    // The first lookup key uses the media type's toString and the second uses its
                    // lowercased enum name, so maps keyed either way match. For an id of 42 this
                    // tries the toString form followed by "_42", then "tv_42" for a TV item.
                    // LandscapeDeckCard uses the same lookup for the logo it shows.
                    val logo = artworkUrls["${it.mediaType}_${it.id}"]
                        ?: artworkUrls["${it.mediaType.name.lowercase()}_${it.id}"]
                    if (logo != null && !logo.isBlank()) {
                        add(
                            ImageRequest.Builder(context)
                                .data(logo)
                                .size(artworkSizes.logo.width, artworkSizes.logo.height)
                                .scale(coil.size.Scale.FIT)
                                .precision(coil.size.Precision.INEXACT)
                                .allowHardware(true)
                                .build()
                        )
                    }
                }
            }
            // Each enqueue returns a Coil Disposable for its request.
            val queued = requests.map { imageLoader.enqueue(it) }
            // The queued Disposables are passed to
            // StackedMovieDeckStackedMovieDeckLambdaInlinedOnDisposeClosure1x11x0x1, and its
            // result is what this effect returns as its disposal step.
            StackedMovieDeckStackedMovieDeckLambdaInlinedOnDisposeClosure1x11x0x1(queued)
        }

        // Reset offset when the card width changes
        LaunchedEffect(cardWidthPx) {
            // The stored offset is measured against the old width. Without this reset, dividing it
            // by the new width would give a wrong fraction and leave the cards off centre.
            animOffset.snapTo(0f)
            // A drag in progress is also forgotten, so the auto-advance timer is not left waiting
            // for it.
            isDragging = false
        }

        // Auto-advancing loop timer
        LaunchedEffect(currentIndex, isDragging, lastInteractionTime, autoAdvanceDurationMs, items.size, cardWidthPx) {
            // A single item cannot advance, and a duration of 0 or less disables the timer.
            if (autoAdvanceDurationMs <= 0L || items.size <= 1) return@LaunchedEffect
            // The timer waits while a drag is in progress and restarts when isDragging becomes
            // false.
            if (isDragging) return@LaunchedEffect

            // Wait for set interval since last interaction
            kotlinx.coroutines.delay(autoAdvanceDurationMs)

            // Check again if interaction occurred during delay
            val elapsed = System.currentTimeMillis() - lastInteractionTime
            // Only an interval with no interaction causes an advance. For example, with 5 items at
            // index 4 the offset animates to -cardWidthPx, so the next card reaches p = 1 + (-1) =
            // 0. The index then wraps to (4 + 1) % 5 = 0, and the offset snaps back to 0. After
            // the snap the new current card again sits at p = 0, so nothing visibly jumps.
            if (!isDragging && elapsed >= autoAdvanceDurationMs) {
                // Push the centered deck forward seamlessly by one card width
                animOffset.animateTo(
                    targetValue = -cardWidthPx,
                    animationSpec = tween(
                        durationMillis = 380,
                        easing = FastOutSlowInEasing
                    )
                )
                // Advance loop pointer seamlessly
                onCurrentIndexChanged.invoke((currentIndex + 1) % items.size)
                // Snap back to center seamlessly
                animOffset.snapTo(0f)
            }
        }

        // The gesture block is rebuilt whenever the item count, the index or the card width
        // changes, so it always holds the current values. The box is 24dp taller than a card.
        Box(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .height(24.dp + cardHeight)
                .pointerInput(
                    items.size,
                    currentIndex,
                    cardWidthPx,
                    block = StackedMovieDeckStackedMovieDeckClosure2x4x1(
                        items,
                        isDraggingState,
                        lastInteractionTimeState,
                        animOffset,
                        cardWidthPx,
                        coroutineScope,
                        onCurrentIndexChanged,
                        currentIndex
                    )
                ),
            contentAlignment = Alignment.Companion.Center
        ) {
            // The fraction is the drag progress in card widths. For example, an offset of -250px
            // with 1000px cards gives -0.25. It is clamped to one card in either direction.
            val fraction = (animOffset.value / cardWidthPx).coerceIn(-1f, 1f)

            // While the deck is moving, positions ±3 are added so that a card sliding in from
            // outside is already drawn. The direction decides whether -1 or +1 comes first, and so
            // which relative slot wins when an index repeats.
            val offsets =
                (if (fraction < -0.01f) listOf(0, -1, 1, -2, 2, -3, 3) else if (fraction > 0.01f) listOf(0, 1, -1, 2, -2, 3, -3) else listOf(0, -1, 1, -2, 2))
            // Each relative slot is mapped to an item index, and distinctBy keeps the first slot
            // listed for each index. For example, with 3 items at index 0 at rest, the offsets 0,
            // -1, 1, -2, 2 give indices 0, 2, 1, 1, 2, which leaves (0,0), (-1,2) and (1,1). No
            // item is ever drawn twice.
            val renderInfos = offsets.map { relIdx ->
                var idx = (currentIndex + relIdx) % items.size
                // Kotlin's % keeps the sign of the left operand, so a negative result is wrapped.
                // For example, index 0 at offset -2 with 5 items gives -2, which becomes 3.
                if (idx < 0) idx += items.size
                Pair(relIdx, idx)
            }.distinctBy { it.second }.map { (relIdx, absIdx) ->
                val item = items.get(absIdx)

                // p is the card's live position in card slots. For example, the card at slot 1
                // with a fraction of -0.25 sits at 0.75.
                val p = relIdx.toFloat() + fraction
                val absP = kotlin.math.abs(p)

                // Each slot shrinks the card by 8.5%, with 0.78 as the floor. Slot 1 gives 0.915,
                // slot 2 gives 0.83, and slot 3 would give 0.745, which is raised to 0.78.
                val scale = (1f - 0.085f * absP).coerceIn(0.78f, 1f)
                // Scaling happens about the centre, which pulls each edge inward by (width / 2) *
                // (1 - scale). Moving the card outward by that amount keeps its outer edge where
                // an unscaled card's edge would be.
                val sideShift = when {
                    p > 0f -> (cardWidthPx / 2f) * (1f - scale)
                    p < 0f -> -(cardWidthPx / 2f) * (1f - scale)
                    else -> 0f
                }

                // For example, with 1000px cards and a 200px step, slot 1 gives 200 + 500 * 0.085
                // = 242.5px, and slot 2 gives 400 + 85 = 485px.
                val tx = p * stepPx + sideShift
                // The elevation is 15dp at the centre, 10dp at slot 1 and 5dp at slot 2, and never
                // less than 2dp.
                val elevation = ((3f - absP) * 5f).coerceIn(2f, 16f).dp
                // The scrim is 0 at the centre, 0.22 at slot 1 and 0.44 at slot 2, and is capped
                // at 0.60.
                val scrimAlpha = (0.22f * absP).coerceIn(0f, 0.60f)
                // The zIndex is 10 at the centre and drops by 2.5 per slot, so nearer cards draw
                // on top even if the emit order changes.
                val currentZIndex = 10f - absP * 2.5f
                // Text fades only beyond 2.5 slots and reaches 0 at 3. For example, at 2.75 the
                // alpha is 0.25.
                val contentAlpha = if (absP > 2.5f) (3f - absP).coerceIn(0f, 1f) else 1f
                val dimAlpha = (1f - 1.5f * absP).coerceIn(0f, 1f)
                // The whole card's alpha is 0.65 at slot 1. At slot 2 it would be 0.30, which is
                // raised to the 0.45 floor.
                val cardAlpha = (1f - 0.35f * absP).coerceIn(0.45f, 1f)

                CardRenderInfo(item, absIdx, relIdx, p, absP, scale, tx, elevation, scrimAlpha, currentZIndex, contentAlpha, dimAlpha, cardAlpha)
            }.sortedWith { a: CardRenderInfo, b: CardRenderInfo -> b.absPos.compareTo(a.absPos) }

            // The list is sorted by descending absPos, so the farthest cards are emitted first and
            // the centre card last.
            for (cardRenderInfo in renderInfos) {
                val item = cardRenderInfo.item
                // The key includes the item index, so two entries for the same media item stay
                // apart. Because the key does not include the slot, a card keeps its composition
                // state, such as a failed logo, as it moves between slots.
                key("${item.mediaType}_${item.id}_${cardRenderInfo.itemIndex}") {
                    // The centre card's border and the click handling both treat absPos < 0.5 as
                    // the front.
                    LandscapeDeckCard(
                        item = item,
                        compact = layout.compact,
                        aspectRatio = layout.aspectRatio,
                        absPos = cardRenderInfo.absPos,
                        contentAlpha = cardRenderInfo.contentAlpha,
                        scrimAlpha = cardRenderInfo.scrimAlpha,
                        cardWidth = cardWidth,
                        sizes = artworkSizes,
                        scale = cardRenderInfo.scale,
                        translationX = cardRenderInfo.translationX,
                        cardAlpha = cardRenderInfo.cardAlpha,
                        elevation = cardRenderInfo.elevation,
                        dimAlpha = cardRenderInfo.dimAlpha,
                        zIndexValue = cardRenderInfo.zIndexVal,
                        artworkUrls = artworkUrls,
                        logoUrls = logoUrls,
                        onClick = {
                            // Reset auto advance timer
                            lastInteractionTime = System.currentTimeMillis()

                            if (cardRenderInfo.absPos < 0.5f) {
                                // Only the card nearest the centre opens the item.
                                onItemClick(cardRenderInfo.item)
                            } else {
                                // A click on a side card launches
                                // StackedMovieDeckStackedMovieDeckClosure2x5x1x1x1 with that
                                // card's render info, the offset, the width, the index callback,
                                // the current index and the items, instead of opening the item.
                                coroutineScope.launch(
                                    block = StackedMovieDeckStackedMovieDeckClosure2x5x1x1x1(
                                        cardRenderInfo,
                                        animOffset,
                                        cardWidthPx,
                                        onCurrentIndexChanged,
                                        currentIndex,
                                        items
                                    )
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}


/**
 * Draws one card with values already computed by the deck: the position, scale, alphas, elevation
 * and zIndex all come from StackedMovieDeck. The card itself only works out text, image requests
 * and size tiers.
 */
@Composable
private fun LandscapeDeckCard(
    item: MediaItem,
    compact: Boolean,
    aspectRatio: Float,
    absPos: Float,
    contentAlpha: Float,
    scrimAlpha: Float,
    cardWidth: Dp,
    sizes: LandscapeDeckArtworkSizes,
    scale: Float,
    translationX: Float,
    cardAlpha: Float,
    elevation: Dp,
    dimAlpha: Float,
    zIndexValue: Float,
    artworkUrls: Map<String, String>,
    logoUrls: Map<String, String>,
    onClick: Function0<Unit>
) {
    val context = LocalContext.current
    val backdropUrl = landscapeDeckArtworkUrl(item)
    // This uses the same 0.5 threshold as the deck's click handler, so the highlighted border and
    // the opening click always go to the same card.
    val isFront = absPos < 0.5f
    // The logo is looked up in artworkUrls with the same two keys the prefetch uses.
    val logoUrl = remember(item.id, item.mediaType, artworkUrls) {
        artworkUrls["${item.mediaType}_${item.id}"]
            ?: artworkUrls["${item.mediaType.name.lowercase()}_${item.id}"]
    }

    // A positive rating from the map wins; otherwise the first positive rating of the item
    val ratingOverride = logoUrls["${item.mediaType}_${item.id}"]
    // For example, an override of "0" or a blank one falls through to imdbRating, then tmdbRating,
    // then rating. The negated comparison also rejects a NaN result, because any comparison with
    // NaN is false. If no rating is positive, the result is an empty string and no badge is shown.
    val ratingText = remember(item.id, ratingOverride, item.imdbRating, item.tmdbRating, item.rating) {
        if (ratingOverride == null || ratingOverride.isBlank() || !(parseRatingValue(ratingOverride) > 0f)) {
            if (parseRatingValue(item.imdbRating) > 0f) {
                item.imdbRating
            } else if (parseRatingValue(item.tmdbRating) > 0f) {
                item.tmdbRating
            } else if (parseRatingValue(item.rating) > 0f) {
                item.rating
            } else {
                ""
            }
        } else {
            ratingOverride
        }
    }

    // A date such as "5 Mar 2021" becomes "2021". A date in another format, such as "2021-03-05",
    // makes parse throw, runCatching catches it, and item.year is used instead.
    val yearText = remember(item.id, item.releaseDate, item.year) {
        val releaseDate = item.releaseDate
        if (releaseDate != null && !releaseDate.isBlank()) {
            runCatching {
                val locale = Locale.ENGLISH
                SimpleDateFormat("d MMM yyyy", locale).parse(releaseDate)?.let {
                    SimpleDateFormat("yyyy", locale).format(it)
                }
            }.getOrNull() ?: item.year
        } else {
            item.year
        }
    }

    // The first genre id that has a name resource is used, and TV and movie items use separate
    // tables. If no id matches, the result is empty and only the year is shown in the metadata
    // line.
    val genreText = remember(item.id, item.genreIds, context) {
        item.genreIds.firstNotNullOfOrNull { genreId ->
            val nameRes = if (item.mediaType == MediaType.TV) {
                tvGenreNameRes(genreId)
            } else {
                movieGenreNameRes(genreId)
            }
            nameRes?.let { context.getString(it) }
        } ?: ""
    }

    // This loader is passed to the rating badge below.
    val imageLoader = Coil.imageLoader(context)

    // Overview with HTML tags and entities stripped and whitespace collapsed
    val overviewText = remember(item.id, item.overview) {
        // For example, "<p>Two&nbsp;friends</p>\n" becomes " Two friends " before trim, and "Two
        // friends" after it.
        item.overview
            .replace(Regex("<[^>]*>"), " ")
            .replace(Regex("&nbsp;"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    // The shadow is built once and reused by every text style on the card.
    val shadow = remember {
        Shadow(
            color = Color.Companion.Black.copy(alpha = 0.95f),
            offset = Offset(0f, 2f),
            blurRadius = 8f
        )
    }

    // This tier depends on the card's own width, not on the screen, so a wide card on a small
    // screen still uses the large metrics.
    val isLargeScreen = cardWidth >= 600.dp
    // This value caps the logo's height. In compact mode it is 30% of the card height, where the
    // height is width divided by aspectRatio. For example, a 400dp card at 16:9 is 225dp tall,
    // which gives 67.5dp.
    val baseCornerDp = if (compact) (cardWidth / aspectRatio) * 0.30f else if (isLargeScreen) 96.dp else 64.dp
    val logoMaxWidth = if (compact) cardWidth * 0.6f else if (isLargeScreen) 440.dp else 280.dp
    val titleFontSize = if (compact) 18.sp else if (isLargeScreen) 30.sp else 22.sp
    val titleLineHeight = if (compact) 22.sp else if (isLargeScreen) 36.sp else 28.sp
    val bodyFontSize = if (isLargeScreen) 13.5.sp else 11.5.sp
    val bodyLineHeight = if (isLargeScreen) 19.sp else 16.sp
    val horizontalPadding = if (isLargeScreen) 28.dp else 18.dp
    val verticalPadding = if (compact) 10.dp else if (isLargeScreen) 24.dp else 14.dp

    // Un focused cards have a thinner, transparent border line
    // The active center/front card has a bright, focused glowing border
    val borderWidth = if (isFront) 1.5.dp else 1.dp
    val borderColor = if (isFront) FrontCardBorderColor else CardBorderColor

    // The modifier order matters here. The offset and scale are applied before sizing, the shadow
    // and clip share one shape, and the border is drawn last so that it sits over the clipped
    // background.
    Box(
        modifier = Modifier.Companion
            .zIndex(zIndexValue)
            .offset {
                // The translation is rounded to whole pixels.
                IntOffset(translationX.roundToInt(), 0)
            }
            .graphicsLayer {
                this.scaleX = scale
                this.scaleY = scale
                this.alpha = cardAlpha
            }
            .width(cardWidth)
            .aspectRatio(aspectRatio)
            .shadow(
                elevation = elevation,
                shape = LandscapeCardShape
            )
            .clip(LandscapeCardShape)
            .background(androidx.compose.ui.graphics.Color(0xFF141419))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
            .border(
                width = borderWidth,
                color = borderColor,
                shape = LandscapeCardShape
            )
    ) {
        // Without a backdrop URL, the card shows only its dark background behind the text.
        if (backdropUrl != null) {
            // Backdrop art is pre-sized to the card box; INEXACT lets Coil
            // reuse the prefetched variant from its cache.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(backdropUrl)
                    .size(sizes.backdrop.width, sizes.backdrop.height)
                    .scale(coil.size.Scale.FILL)
                    .precision(coil.size.Precision.INEXACT)
                    .allowHardware(true)
                    .crossfade(150)
                    .build(),
                contentDescription = item.title,
                modifier = Modifier.Companion.fillMaxSize(),
                contentScale = ContentScale.Companion.Crop
            )
        }

        // The front card has a scrim of 0 and skips both gradients. Side cards get a darkening
        // from the left and another toward the bottom, both scaled by scrimAlpha.
        if (scrimAlpha > 0.01f) {
            Box(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .background(
                        Brush.Companion.horizontalGradient(
                            0f to androidx.compose.ui.graphics.Color.Companion.Black.copy(alpha = scrimAlpha * 0.65f),
                            0.42f to androidx.compose.ui.graphics.Color.Companion.Black.copy(alpha = scrimAlpha * 0.40f),
                            0.72f to androidx.compose.ui.graphics.Color.Companion.Black.copy(alpha = scrimAlpha * 0.15f),
                            1f to androidx.compose.ui.graphics.Color.Companion.Transparent
                        )
                    )
            )
            // The top 35% stays clear, and the gradient darkens toward the bottom edge behind the
            // text column.
            Box(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .background(
                        Brush.Companion.verticalGradient(
                            0f to androidx.compose.ui.graphics.Color.Companion.Transparent,
                            0.35f to androidx.compose.ui.graphics.Color.Companion.Transparent,
                            0.70f to androidx.compose.ui.graphics.Color.Companion.Black.copy(alpha = scrimAlpha * 0.65f),
                            1f to androidx.compose.ui.graphics.Color.Companion.Black.copy(alpha = scrimAlpha * 0.92f)
                        )
                    )
            )
        }


        if (dimAlpha > 0f) {
            Box(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .background(Color.Companion.Black.copy(alpha = dimAlpha))
            )
        }

        // Cards faded to about nothing skip composing their text column entirely.
        if (contentAlpha > 0.01f) {
            Column(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .graphicsLayer { this.alpha = contentAlpha }
                    .padding(horizontal = horizontalPadding, vertical = verticalPadding),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Companion.Start
            ) {
                // The error flag resets whenever the logo URL changes, so a new URL gets its own
                // attempt.
                var logoError by remember(logoUrl) { mutableStateOf(false) }

                // If there is no logo, or the logo failed to load, the uppercase title is shown in
                // its place.
                if (logoUrl != null && !logoUrl.isBlank() && !logoError) {
                    // Logo art is height-capped via heightIn + widthIn below,
                    // so decoding to the logo size bucket is enough.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(logoUrl)
                            .size(sizes.logo.width, sizes.logo.height)
                            .scale(coil.size.Scale.FIT)
                            .precision(coil.size.Precision.INEXACT)
                            .allowHardware(true)
                            .crossfade(false)
                            .build(),
                        contentDescription = item.title,
                        modifier = Modifier.Companion
                            .heightIn(max = baseCornerDp)
                            .widthIn(max = logoMaxWidth),
                        contentScale = ContentScale.Companion.Fit,
                        alignment = Alignment.Companion.CenterStart,
                        onError = { logoError = true }
                    )
                } else {
                    Text(
                        text = item.title.uppercase(),
                        color = androidx.compose.ui.graphics.Color.Companion.White,
                        overflow = TextOverflow.Companion.Ellipsis,
                        maxLines = if (compact) 1 else 2,
                        style = ZenvariaTypography.heroTitle.copy(
                            fontSize = titleFontSize,
                            fontWeight = FontWeight.Companion.Black,
                            letterSpacing = 1.4.sp,
                            shadow = shadow,
                            lineHeight = titleLineHeight
                        )
                    )
                }

                // The gap is 10dp in compact mode and 12dp otherwise.
                Spacer(modifier = Modifier.Companion.height(if (compact) 10.dp else 12.dp))

                Row(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Companion.CenterVertically
                ) {
                    // Blank parts are dropped. For example, "Drama" with a blank year gives
                    // "Drama", and both together give "Drama · 2021".
                    val metaText = listOf(genreText, yearText)
                        .filter { !it.isBlank() }
                        .joinToString(" · ")

                    if (!metaText.isBlank()) {
                        // Weight with fill = false lets the badge, which has no weight, be
                        // measured first. Long metadata is then ellipsized instead of pushing the
                        // badge out of the row.
                        Text(
                            text = metaText,
                            modifier = Modifier.Companion.weight(1f, fill = false),
                            color = Color.Companion.White.copy(alpha = 0.80f),
                            overflow = TextOverflow.Companion.Ellipsis,
                            maxLines = 1,
                            style = ZenvariaTypography.caption.copy(
                                fontSize = 12.sp,
                                shadow = shadow,
                                lineHeight = 16.sp
                            )
                        )
                    }

                    if (!ratingText.isBlank()) {
                        // The badge is shown only when ratingText holds the override or a positive
                        // rating.
                        ImdbSvgRatingBadge(ratingText, imageLoader, 12, 30.dp, 14.dp, shadow)
                    }
                }

                // The overview appears only on non-compact cards, with up to 3 lines on large
                // cards and 2 on others.
                if (!compact && !overviewText.isBlank()) {
                    Spacer(modifier = Modifier.Companion.height(if (isLargeScreen) 10.dp else 6.dp))
                    Text(
                        text = overviewText,
                        color = Color.Companion.White.copy(alpha = 0.88f),
                        overflow = TextOverflow.Companion.Ellipsis,
                        maxLines = if (isLargeScreen) 3 else 2,
                        style = ZenvariaTypography.body.copy(
                            fontSize = bodyFontSize,
                            shadow = shadow,
                            lineHeight = bodyLineHeight
                        )
                    )
                }
            }
        }
    }
}
