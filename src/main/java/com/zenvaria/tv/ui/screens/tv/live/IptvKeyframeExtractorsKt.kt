@file:JvmName("IptvKeyframeExtractorsKt")

package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.exoplayer.hls.HlsExtractorFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory

/**
 * HLS playback is configured without chunkless preparation.
 */
const val IPTV_HLS_CHUNKLESS_PREPARATION = false

/**
 * Extractor factories for IPTV playback. The TS payload readers allow non-IDR
 * keyframes.
 */
fun iptvExtractorsFactory(): ExtractorsFactory =
    DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES)

/**
 * Non-IDR keyframes are allowed so playback can start on a keyframe that is not an IDR frame.
 */
fun iptvHlsExtractorFactory(
): HlsExtractorFactory = IptvHlsExtractorFactory(
    payloadReaderFactoryFlags = DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES,
    // Expose a CEA-608 caption track when the playlist declares no caption formats.
    exposeCea608WhenMissingDeclarations = true,
)
