/*
 * Turns a string into a QR code bitmap with ZXing and shows it as a Compose image. qrBitmap
 * encodes without a margin and maps each module to one black or white pixel. QrCodeImage caches
 * that bitmap per content and size.
 */
package com.zenvaria.tv.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * A black-on-white QR code of [content], rendered at [size] pixels and scaled into [modifier]'s
 * bounds. Draws nothing when the content cannot be encoded.
 */
@Composable
fun QrCodeImage(content: String, size: Int, modifier: Modifier = Modifier) {
    // Any exception from encoding, such as content too long for a QR code, becomes null, and the
    // composable returns early and draws nothing. The bitmap is rebuilt only when content or size
    // changes.
    val bitmap = remember(content, size) { runCatching { qrBitmap(content, size) }.getOrNull() } ?: return
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = modifier,
        // Nearest-neighbour scaling keeps the module edges sharp.
        filterQuality = FilterQuality.None,
    )
}

/** The quiet zone is left to the caller, so the code fills the whole bitmap. */
internal fun qrBitmap(content: String, size: Int): Bitmap {
    val matrix = QRCodeWriter().encode(
        content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 0),
    )
    // Fills pixels in row-major order: with a 21-wide matrix, index 22 reads x = 1, y = 1. Set
    // modules become opaque black and the rest opaque white.
    val pixels = IntArray(matrix.width * matrix.height) { i ->
        if (matrix.get(i % matrix.width, i / matrix.width)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
    }
    // The matrix's own dimensions are used rather than size, because ZXing can return a matrix
    // larger than requested when size is smaller than the code needs.
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}
