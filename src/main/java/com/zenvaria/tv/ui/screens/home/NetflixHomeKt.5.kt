package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.Coil
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.ImdbSvgRatingBadge
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.parseRatingValue
import java.util.Locale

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
                rating = badge,
                imageLoader = imageLoader,
                textSize = size,
                iconWidth = (2.2f * scaleSvg).dp,
                iconHeight = (1.1f * scaleSvg).dp,
                logoShadow = NetflixTextShadow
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
 * Shared shadow that keeps white text readable over bright backdrop images.
 */
private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)
