/*
 * Draws one card of a Netflix-style home row inside a lazy list and decides per index whether it
 * shows as the featured card, an expanded poster or a resting card. Target sizes come from the
 * row's expanded and poster flags and are animated with the shared size spec, so a card morphs
 * smoothly when the row changes state. Near the end of a row that can still grow, it starts a
 * paging effect keyed on the row's size. Artwork is resolved once per item and passed to whichever
 * card is drawn, and the outer box stacks the slice title and rank ribbon on top.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard

/**
 * Holds the whole row state as constructor fields and serves as the composable item content of a
 * lazy row, so every value it reads is fixed for the life of one instance.
 */
class NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x3(
    private val items: List<MediaItem>,
    private val categoryHasMore: Boolean,
    private val rowItems: List<MediaItem>,
    private val onLoadMore: () -> Unit,
    private val expanded: Boolean,
    private val holdingHorizontal: Boolean,
    private val expandedIndex: Int,
    private val restingPoster: Boolean,
    private val bigCardWidth: Dp,
    private val focusedPosterWidth: Dp,
    private val restingWidth: Dp,
    private val bigCardHeight: Dp,
    private val sizeSpec: AnimationSpec<Dp>,
    private val isContinueWatching: Boolean,
    private val category: Category,
    private val latestOnItemClick: State<(MediaItem) -> Unit>,
    private val cardLogoUrls: Map<String, String>,
    private val isRanked: Boolean,
    private val trailerKey: String?,
    private val trailerDelayMs: Long,
    private val trailerVolume: Float,
    private val isCurrentRow: Boolean,
    private val onChannelCardPlaced: (LayoutCoordinates) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // items is indexed directly, so index must lie inside items, while the paging threshold
        // below is measured against rowItems.size instead.
        val item = items[index]
        // Close to the end of a row that can still grow, ask for the next page.
        if (!item.isPlaceholder && categoryHasMore && index >= rowItems.size - 12) {
            // Keyed on onLoadMore, the same closure survives recomposition, so the effect is not
            // rebuilt just because this item recomposed.
            val loadMore = remember(onLoadMore) { NetflixHomeNetflixContentRowClosure6x2x1x3x1x1(onLoadMore) }
            // Runs loadMore with rowItems.size as its key; with 30 row items, indices 18 through
            // 29 qualify, and it can run again only after a new page changes the size.
            LaunchedEffect(rowItems.size, loadMore)
        }
        // Remembered per item and handed the State rather than its current value, so the card's
        // click callback stays stable while the handler behind it can change.
        val onCardClick = remember(item) {
            NetflixHomeNetflixContentRowOnClickClosure6x2x1x3x1x1(item, latestOnItemClick)
        }

        // The focused item of an expanded row becomes the featured card.
        val isFeatured = expanded && !holdingHorizontal && index == expandedIndex && !item.isPlaceholder
        // 16:9 for the featured card and for a resting row outside poster mode, 2:3 otherwise.
        val landscape = isFeatured || !(expanded || restingPoster)
        // Order matters: a featured card takes bigCardWidth even though expanded is also true.
        val cardWidth = when {
            isFeatured -> bigCardWidth
            expanded -> focusedPosterWidth
            else -> restingWidth
        }
        // Expanded rows give every card bigCardHeight, so posters line up with the featured card;
        // resting landscape at 160dp gives 90dp tall, and resting posters at 100dp give 150dp.
        val cardHeight = if (expanded) bigCardHeight else cardWidth / (if (landscape) 16f / 9f else 2f / 3f)
        val animatedCardWidth = animateDpAsState(
            targetValue = cardWidth, animationSpec = sizeSpec, label = "netflixCardWidth",
        )
        val animatedCardHeight = animateDpAsState(
            targetValue = cardHeight, animationSpec = sizeSpec, label = "netflixCardHeight",
        )

        // A portrait card with its own non-blank image fills with that art instead of a slice of
        // wide art.
        val fillPortraitArt = !landscape && !isContinueWatching && item.image.isNotBlank()
        // Portrait cards without their own art fall back to wide art when sharesWideArt allows it
        // for this category and item.
        val wideSlice = !item.isPlaceholder && !fillPortraitArt && sharesWideArt(category, item, isContinueWatching)
        val wideCard = landscape || wideSlice
        // Wide cards request art at their current size; other cards request it at
        // focusedPosterWidth by bigCardHeight.
        val artwork = if (item.isPlaceholder) null
            else rememberNetflixArtwork(
                item,
                wideCard,
                if (wideCard) cardWidth else focusedPosterWidth,
                if (wideCard) cardHeight else bigCardHeight,
                isContinueWatching,
            )

        // The tag joins media type and id, the same pair that keys cardLogoUrls.
        Box(modifier = Modifier.testTag("netflix_morph_${item.mediaType}_${item.id}")) {
            // propagateMinConstraints makes the card fill the animated size instead of measuring
            // at its own width.
            Box(
                modifier = Modifier.netflixMorphSize(animatedCardWidth, animatedCardHeight),
                propagateMinConstraints = true,
            ) {
                if (isFeatured) {
                    val logoUrl = cardLogoUrls["${item.mediaType}_${item.id}"]
                    // Only the current row receives onChannelCardPlaced; other rows get a
                    // remembered replacement callback, so their placements are not reported
                    // through it.
                    NetflixFeaturedCard(
                        item,
                        logoUrl,
                        cardWidth,
                        cardHeight,
                        isContinueWatching,
                        trailerKey,
                        trailerDelayMs,
                        trailerVolume,
                        if (isCurrentRow) onChannelCardPlaced
                        else remember { NetflixHomeNetflixContentRowClosure6x2x1x3x2x1x1x1 },
                        artwork,
                    )
                } else if (expanded) {
                    MediaCard(
                        item = item,
                        width = cardWidth,
                        showLabelBelow = false,
                        showFocusLogoHalo = false,
                        cleanLandscapeArtwork = false,
                        showLabelOnResting = false,
                        isTvChannelStyle = isContinueWatching,
                        focusAtEnd = false,
                        thresholdRatio = 1f,
                        gigaActive = false,
                        onClick = onCardClick,
                        artwork = artwork,
                        netflixStyle = true,
                    )
                } else {
                    MediaCard(
                        item = item,
                        width = cardWidth,
                        showLabelBelow = !restingPoster,
                        logoUrl = cardLogoUrls["${item.mediaType}_${item.id}"],
                        showFocusLogoHalo = false,
                        cleanLandscapeArtwork = true,
                        showLabelOnResting = false,
                        isTvChannelStyle = isContinueWatching,
                        focusAtEnd = false,
                        thresholdRatio = 1f,
                        gigaActive = false,
                        onClick = onCardClick,
                        artwork = artwork,
                        netflixStyle = true,
                    )
                }
            }
            // Portrait cards that share wide art get the slice title drawn over them.
            if (wideSlice && !landscape) {
                NetflixSliceTitle(
                    item = item,
                    logoUrl = cardLogoUrls["${item.mediaType}_${item.id}"],
                    modifier = Modifier.matchParentSize(),
                )
            }
            // Ranked rows mark their first ten items.
            if (isRanked && index < 10 && !item.isPlaceholder) {
                // Rank is index plus one, so index 0 shows 1, and the backdrop appears only in
                // resting non-poster rows.
                TopRankRibbon(
                    rank = index + 1,
                    focused = isFeatured,
                    backdrop = !expanded && !restingPoster,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 8.dp),
                )
            }
        }
    }
}
