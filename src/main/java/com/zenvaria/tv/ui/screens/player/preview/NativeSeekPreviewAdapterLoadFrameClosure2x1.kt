/*
 * Works over shared adapter state: the first call stores the storyboard and marks discovery done.
 * The decoded bitmap goes into ownedBitmap before the cancellation and close checks, so it stays
 * reachable when null is returned after that point.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Discovers the storyboard once, then fetches, decodes and wraps the frame for [originalPosition].
 */
internal class NativeSeekPreviewAdapterLoadFrameClosure2x1(
    private val adapter: NativeSeekPreviewAdapter,
    private val originalPosition: Long,
    private val ownedBitmap: AtomicReference<Bitmap?>,
    private val positionMs: Long
) : suspend (CoroutineScope) -> NativePreviewFrame? {

    override suspend fun invoke(scope: CoroutineScope): NativePreviewFrame? {
        // Discovery is marked done even when it yields null, so it is not retried and later calls
        // return null at once.
        if (!adapter.discovered) {
            adapter.storyboard = adapter.discover()
            adapter.discovered = true
        }
        val loadedStoryboard = adapter.storyboard ?: return null
        val cue = loadedStoryboard.cueAt(originalPosition) ?: return null

        val bytes = adapter.image(cue) ?: return null
        currentCoroutineContext().ensureActive()

        val cropped = adapter.decode(bytes, cue.crop) ?: return null
        ownedBitmap.set(cropped)
        currentCoroutineContext().ensureActive()
        if (adapter.closed.get()) return null

        // Cue bounds shift by the timeline offset, and an overflow throws ArithmeticException.
        // Only the start is clamped: a cue from 10000 to 20000 with offset 12000 gives 0 to 8000.
        return NativePreviewFrame(
            bitmap = cropped,
            requestedPositionMs = positionMs,
            cueStartMs = Math.subtractExact(cue.startMs, adapter.metadata.timelineOffsetMs).coerceAtLeast(0L),
            cueEndMs = Math.subtractExact(cue.endMs, adapter.metadata.timelineOffsetMs),
            cacheIdentity = adapter.cacheIdentity
        )
    }
}
