/*
 * Captures the player's current video frame from its Surface into a new bitmap and suspends until
 * PixelCopy reports the result. The caller owns the returned bitmap; on failure the bitmap is
 * recycled and the coroutine resumes with an IOException.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Surface
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The frame [surface] shows now, copied by PixelCopy into a [width] x [height] bitmap (scaled);
 * a copy that fails throws an IOException.
 */
internal suspend fun captureRenderedSeekPreview(surface: Surface, width: Int, height: Int): Bitmap =
    suspendCancellableCoroutine { continuation ->
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The result callback is posted on the main looper, so the continuation always resumes
        // from the main thread.
        PixelCopy.request(surface, bitmap, { result ->
            if (result == PixelCopy.SUCCESS) {
                continuation.resume(bitmap)
            } else {
                // The caller never receives this bitmap, so it is recycled here before the error
                // is raised.
                bitmap.recycle()
                continuation.resumeWithException(IOException("PixelCopy failed: $result"))
            }
        }, Handler(Looper.getMainLooper()))
    }
