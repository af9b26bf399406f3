package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.CardClearLogo
import com.zenvaria.tv.ui.components.TrailerPlayer
import com.zenvaria.tv.ui.components.WatchedBadge
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.TmdbImageSizing

private val NetflixTextShadow =
    Shadow(Color.Black.copy(alpha = 0.85f), Offset(0f, 2f), blurRadius = 6f)

@Composable
private fun NetflixFeaturedCard(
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
    val shape = RoundedCornerShape(10.dp)
    // Channels use their own layout and skip the image, trailer and overlays below.
    if (isIptvChannel(item)) {
        NetflixChannelCard(item, width, height, onLayout)
        return
    }

    val context = LocalContext.current
    val density = LocalDensity.current
    // Captured once per item identity, so recomposition or a new trailer URL does not reset the
    // clock; the trailer delay is measured from when this item first appeared.
    val mountStartedAt = remember(item.id, item.mediaType) { SystemClock.elapsedRealtime() }
    // Keyed on the slot size so a resized card requests a matching image; no request is built
    // while a focus painter is supplied, because that painter is drawn instead.
    val imageRequest = remember(item.backdrop, item.image, width, height, focusPainter != null) {
        if (focusPainter != null) return@remember null
        val raw = item.backdrop ?: item.image
        if (raw.isNullOrBlank()) return@remember null
        // Rounding can give zero pixels for a tiny slot; both sides are clamped to 1 so the
        // request and the image sizing never get a zero dimension.
        val wPx = with(density) { width.roundToPx() }.coerceAtLeast(1)
        val hPx = with(density) { height.roundToPx() }.coerceAtLeast(1)
        // INEXACT precision lets the loader reuse a cached image of a different size rather than
        // fetching one exactly wxh, e.g. a 600x338 px slot may show a larger cached backdrop.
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
                // Drawn after the image so the video covers it once playback starts; until then
                // the image stays visible underneath.
                if (trailerUrl != null) {
                    TrailerPlayer(
                        videoUrl = trailerUrl,
                        modifier = Modifier.fillMaxSize(),
                        startDelayMs = minImageRemainingMs,
                        volume = trailerVolume,
                    )
                }
                // Drawn above the image and trailer: the bottom half darkens to 65% black so the
                // logo or title and the progress bar stay readable.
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
                // A blank logo URL falls back to the plain title text.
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
                if (showMetadata) {
                    // Nothing is drawn when the label function returns null.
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
                // Progress is shown only strictly between 0 and 90 percent and never for watched
                // items, so items not yet started or nearly finished get no bar.
                if (showMetadata && item.showPlaybackProgress && !item.isWatched && item.progress in 1..89) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .height(4.dp)
                            .background(Color.White.copy(alpha = 0.25f))
                            .testTag("netflix_continue_progress_${item.mediaType}_${item.id}"),
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(item.progress.coerceIn(0, 100) / 100f)
                                .fillMaxHeight()
                                .background(Color(0xFFE50914)),
                        )
                    }
                }
                // The watched badge is shown even when showMetadata is false, unlike the status
                // label and progress bar.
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
