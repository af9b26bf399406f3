package com.zenvaria.tv.ui.screens.player.preview

import java.io.Closeable

/**
 * Closing is a no-op unless an implementation holds resources. A load gives null when the source
 * has no image for the position.
 */
internal interface SeekPreviewImageLoader : Closeable {
    override fun close() {}

    suspend fun load(positionMs: Long): SeekPreviewImage?
}
