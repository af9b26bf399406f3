package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import coil.ImageLoader
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

private val NetflixMotionEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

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
                previous = retainedPortrait,
                next = retainedWide,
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

