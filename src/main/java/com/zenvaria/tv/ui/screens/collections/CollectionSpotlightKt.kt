/*
 * Draws the top of a collection or service page: a cropped backdrop that fades into the page
 * background, and over it a spotlight with a logo or title, an overview and an arrow button. Both
 * take the same featured title and focus flag from their caller, so the art dims and the spotlight
 * shrinks together when the hero loses focus. collectionSpotlightHeight keeps the four spotlight
 * heights in one place. serviceHomeRowTitle turns a ServiceHome row into the name shown above it.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.appBackgroundDark

/** The height of the collection's spotlight: taller while it has focus, lower on short screens. */
fun collectionSpotlightHeight(focused: Boolean, compact: Boolean): Dp = when {
    // Compact screens use 150dp focused and 120dp unfocused; other screens use 220dp and 170dp, so
    // losing focus shrinks a normal spotlight by 50dp.
    compact -> if (focused) 150.dp else 120.dp
    else -> if (focused) 220.dp else 170.dp
}

/**
 * The backdrop behind a collection's page: [item]'s backdrop (its poster when it has none) over
 * [height], fading into the page's background; dimmed while the spotlight has no focus.
 */
@Composable
fun CollectionBackdrop(collection: CatalogConfig, item: MediaItem?, focused: Boolean, height: Dp) {
    // Read once so the gradient ends in the page's own background colour, which hides the lower
    // edge of the image.
    val background = appBackgroundDark()
    Box(modifier = Modifier.fillMaxWidth().height(height)) {
        // A blank backdrop counts as missing. With no item, or with both images blank, only the
        // gradient is drawn.
        val art = item?.backdrop?.takeIf { it.isNotBlank() } ?: item?.image?.takeIf { it.isNotBlank() }
        if (art != null) {
            AsyncImage(
                model = art,
                contentDescription = collection.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().alpha(if (focused) 1f else 0.6f),
            )
        }
        // Drawn after the image so it sits on top of it, transparent at the top and opaque at the
        // bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, background))),
        )
    }
}

/**
 * The spotlight at the top of a collection's page: the featured [item]'s logo ([cachedLogoUrl])
 * or title and its overview, or the collection's title while nothing is featured; the arrow runs
 * [onView].
 */
@Composable
fun CollectionSpotlight(
    collection: CatalogConfig,
    item: MediaItem?,
    focused: Boolean,
    compact: Boolean,
    onView: () -> Unit,
    cachedLogoUrl: String?,
) {
    // The fixed height and bottom-aligned spacing keep the logo, text and button against the lower
    // edge, so a height change only moves the empty space above them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(collectionSpotlightHeight(focused, compact))
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, androidx.compose.ui.Alignment.Bottom),
    ) {
        // The logo needs both a featured item and a cached URL. A featured item without a logo
        // falls back to its title text, and with no item the collection's title is shown.
        if (item != null && cachedLogoUrl != null) {
            AsyncImage(
                model = cachedLogoUrl,
                contentDescription = item.title,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxWidth(0.6f).heightIn(max = if (compact) 48.dp else 72.dp),
            )
        } else {
            Text(
                text = item?.title ?: collection.title,
                color = Color.White,
                fontSize = if (compact) 20.sp else 26.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Blank overviews are skipped so no empty line takes space.
        item?.overview?.takeIf { it.isNotBlank() }?.let { overview ->
            Text(
                text = overview,
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 13.sp,
                maxLines = if (compact) 2 else 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Runs onView, which ServiceHomeScreen wires to onBack.
        IconButton(onClick = onView) { ComposableSingletons.CollectionSpotlightKt.backIcon() }
    }
}

/** A row's title on a collection's page: its own or its source's name, else one named by its kind, else [fallback]. */
@Composable
internal fun serviceHomeRowTitle(rowState: ServiceHomeRowState, fallback: String): String =
    rowState.title?.takeIf { it.isNotBlank() } ?: when (rowState.row.kind) {
        // A blank title counts as missing. GENRE and CATALOG rows have no label of their own;
        // ServiceHomeScreen passes the genre's name as fallback, or the service's title when there
        // is no genre name.
        ServiceHome.RowKind.NEW -> stringResource(R.string.service_home_new)
        ServiceHome.RowKind.ORIGINALS -> stringResource(R.string.service_home_originals)
        ServiceHome.RowKind.TOP10_MOVIES -> stringResource(R.string.service_home_top10_movies)
        ServiceHome.RowKind.TOP10_SERIES -> stringResource(R.string.service_home_top10_series)
        ServiceHome.RowKind.TOP_RATED_MOVIES -> stringResource(R.string.service_home_top_rated_movies)
        ServiceHome.RowKind.TOP_RATED_SERIES -> stringResource(R.string.service_home_top_rated_series)
        ServiceHome.RowKind.GENRE, ServiceHome.RowKind.CATALOG -> fallback
    }
