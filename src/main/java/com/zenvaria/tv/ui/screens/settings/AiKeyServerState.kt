/*
 * An immutable snapshot of the key server's activity, address, QR bitmap and key receipt.
 */
package com.zenvaria.tv.ui.screens.settings

import android.graphics.Bitmap

data class AiKeyServerState(
    val isActive: Boolean = false,
    val serverUrl: String? = null,
    val qrBitmap: Bitmap? = null,
    val keyReceived: Boolean = false
)
