/*
 * Bounds the preview LruCache by total bitmap allocation bytes, making maxSize a byte budget.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.util.LruCache

internal class SeekPreviewFrameProviderMemoryCacheClosure(maxSize: Int) : LruCache<String, CachedPreview>(maxSize) {
    override fun sizeOf(key: String, value: CachedPreview): Int = value.bitmap.allocationByteCount
}
