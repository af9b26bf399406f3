/*
 * Provides a shared composable lambda that draws a seek preview frame's bitmap filling its parent.
 */
package com.zenvaria.tv.ui.screens.player.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

public val seekPreviewCardLambda: @Composable (SeekPreviewFrame) -> Unit = @Composable { frame ->
    Image(
        bitmap = frame.bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}
