/*
 * Exposes a NativeSeekPreviewAdapter as a SeekPreviewImageLoader: each loaded frame's bitmap,
 * position and cue bounds become a SeekPreviewImage, and null stays null.
 */
package com.zenvaria.tv.ui.screens.player.preview

internal class SeekPreviewFrameProviderConfigureImagesClosure2x1x1x1(private val adapter: NativeSeekPreviewAdapter) : SeekPreviewImageLoader {
    override suspend fun load(positionMs: Long): SeekPreviewImage? = adapter.load(positionMs)?.let { frame ->
        SeekPreviewImage(frame.bitmap, frame.actualPositionMs, frame.cueStartMs, frame.cueEndMs)
    }
    override fun close() = adapter.close()
}
