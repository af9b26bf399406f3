package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.Coil
import coil.ImageLoader
import coil.compose.AsyncImage

/**
 * A title's clear logo over its card art, kept within the card's lower part. [onFocusChanged]
 * tells whether the logo is shown (true once it loaded, false when it failed), so a card can hide
 * its text title under it.
 */
@Composable
fun CardClearLogo(
    logoUrl: String,
    modifier: Modifier = Modifier,
    imageLoader: ImageLoader = Coil.imageLoader(LocalContext.current),
    onFocusChanged: (Boolean) -> Unit = {},
) {
    AsyncImage(
        model = logoUrl,
        contentDescription = null,
        imageLoader = imageLoader,
        modifier = modifier.widthIn(max = 180.dp).height(48.dp).fillMaxWidth(0.7f),
        contentScale = ContentScale.Fit,
        alignment = Alignment.BottomStart,
        onSuccess = { onFocusChanged(true) },
        onError = { onFocusChanged(false) },
    )
}
