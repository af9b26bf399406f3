/*
 * Walks the receiver and at most 15 of its causes, returning the first IptvHlsFormatDetected
 * found, or null.
 */
@file:JvmName("IptvHlsDetectingDataSourceKt")

package com.zenvaria.tv.ui.screens.tv.live

internal fun Throwable.iptvHlsFormatDetected(): IptvHlsFormatDetected? =
    generateSequence<Throwable>(this) { it.cause }
        .take(16)
        .filterIsInstance<IptvHlsFormatDetected>()
        .firstOrNull()
