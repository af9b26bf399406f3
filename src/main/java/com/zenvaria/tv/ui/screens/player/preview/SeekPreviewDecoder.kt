package com.zenvaria.tv.ui.screens.player.preview

import com.google.common.util.concurrent.ListenableFuture
import java.io.Closeable

/**
 * Decodes seek-preview frames at arbitrary positions.
 */
interface SeekPreviewDecoder<T> : Closeable {
    /**
     * The future completes with the frame for that position; callers should not block the main
     * thread on it.
     */
    fun frameAt(positionMs: Long): ListenableFuture<T>
}
