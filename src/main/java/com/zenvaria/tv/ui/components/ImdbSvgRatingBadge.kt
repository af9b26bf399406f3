/*
 * Draws the IMDb logo, loaded through Coil, in a row with bold white rating text beside it. The
 * logo request is built once per context and passed to AsyncImage with the caller's ImageLoader.
 * The caller sets the logo box size, the text size and an optional shadow.
 */
package com.zenvaria.tv.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * IMDb rating badge: the [R.raw.logo_imdb_rectangle] logo followed by white rating text.
 */
@Composable
fun ImdbSvgRatingBadge(
    text: String,
    imageLoader: ImageLoader,
    fontSize: Int,
    width: Dp,
    height: Dp,
    shadow: Shadow = Shadow.None,
) {
    val context = LocalContext.current
    // Keyed on context, so the same request object is reused across recompositions and rebuilt
    // only when the context changes.
    val imdbRequest = remember(context) {
        // ARGB_8888 with RGB_565 disallowed keeps an alpha channel, so the logo's transparent
        // areas stay transparent.
        ImageRequest.Builder(context)
            .data(R.raw.logo_imdb_rectangle)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .allowRgb565(false)
            .build()
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Fit scales the logo to fit inside the width by height box while keeping its aspect
        // ratio, so one side may not be filled.
        AsyncImage(
            model = imdbRequest,
            contentDescription = "IMDb",
            imageLoader = imageLoader,
            modifier = Modifier.width(width).height(height),
            contentScale = ContentScale.Fit,
        )
        // The caption style's other attributes are kept. Size, weight and shadow are overridden,
        // with fontSize read as sp, so 14 gives 14.sp.
        Text(
            text = text,
            color = Color.White,
            maxLines = 1,
            style = ZenvariaTypography.caption.copy(
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                shadow = shadow,
            ),
        )
    }
}
