/*
 * Draws the featured card as a fixed-size box that stacks the backdrop, an optional trailer, a
 * dark gradient and the title, each layer painting over the one before. It grabs focus when first
 * composed. The trailer waits until the card reaches its expanded width, then for the later of the
 * configured delay and the given uptime mark.
 */
package com.zenvaria.tv.ui.components

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * The focused card of a row grown to feature its title: [width] x [height], the backdrop with the
 * title over it, and the title's trailer ([trailerKey]) once the card has grown to
 * [expandedWidth], starting after [trailerDelayMs] and not before the uptime
 * [autoplayNotBeforeMs]. It takes the focus of the card it replaces; OK or a touch runs [onClick].
 */
@Composable
fun FeaturedMediaCard(
    item: MediaItem,
    width: Dp,
    height: Dp,
    trailerKey: String?,
    trailerDelayMs: Long,
    trailerVolume: Float,
    onClick: () -> Unit,
    expandedWidth: Dp,
    autoplayNotBeforeMs: Long,
) {
    val focus = remember { FocusRequester() }
    // Focus is requested once on entry so this card takes over the focus of the card it replaces;
    // runCatching covers a request made before the requester is attached.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = Modifier
            .size(width, height)
            .clip(shape)
            .background(BackgroundElevated)
            .border(2.dp, Color.White, shape)
            .focusRequester(focus)
            .clickable(onClick = onClick)
    ) {
        // The backdrop is preferred and the image used without one; a blank result draws nothing
        // over the elevated background.
        val art = item.backdrop ?: item.image
        if (art.isNotBlank()) {
            AsyncImage(model = art, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        if (trailerKey != null && width >= expandedWidth) {
            // The wait is the time left until the uptime mark, but never less than the delay. With
            // 2,000 ms left and a 1,500 ms delay the wait is 2,000 ms; with 800 ms left, or the
            // mark already passed (a negative value), it is 1,500 ms.
            val waitMs = (autoplayNotBeforeMs - SystemClock.elapsedRealtime()).coerceAtLeast(trailerDelayMs)
            TrailerPlayer(youtubeKey = trailerKey, modifier = Modifier.fillMaxSize(), delayMs = waitMs, volume = trailerVolume)
        }
        // The gradient darkens towards the bottom so the white title stays readable over any
        // artwork or video.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.7f))))
        )
        Text(
            text = item.title,
            style = ZenvariaTypography.caption,
            color = TextPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.align(Alignment.BottomStart).padding(10.dp)
        )
    }
}
