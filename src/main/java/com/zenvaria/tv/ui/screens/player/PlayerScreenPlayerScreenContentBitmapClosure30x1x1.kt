/*
 * Packages the given surface, width and height into a suspending function of a coroutine scope.
 * Invoking it ignores the scope and returns the captured seek-preview bitmap.
 */
package com.zenvaria.tv.ui.screens.player

import android.graphics.Bitmap
import android.view.Surface

import com.zenvaria.tv.ui.screens.player.preview.captureRenderedSeekPreview

import kotlinx.coroutines.CoroutineScope

internal class PlayerScreenPlayerScreenContentBitmapClosure30x1x1(
    private val surface: Surface,
    private val width: Int,
    private val height: Int,
) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap =
        captureRenderedSeekPreview(surface, width, height)
}
