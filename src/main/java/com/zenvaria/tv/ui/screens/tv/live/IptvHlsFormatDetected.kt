package com.zenvaria.tv.ui.screens.tv.live

import java.io.IOException

/**
 * Thrown when a live source returns an HLS playlist; carries the URL that
 * returned it.
 */
internal class IptvHlsFormatDetected(
    val sourceUrl: String,
) : IOException("Live source returned an HLS playlist")
