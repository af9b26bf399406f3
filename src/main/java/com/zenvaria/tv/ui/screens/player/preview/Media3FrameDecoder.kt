/*
 * Adapts a FrameExtractor to SeekPreviewDecoder, reporting each frame request to an optional range
 * proxy with the source's extraction byte budget before decoding.
 */
package com.zenvaria.tv.ui.screens.player.preview

import com.zenvaria.tv.player.previewmedia3.FrameExtractor
import com.google.common.util.concurrent.ListenableFuture

internal class Media3FrameDecoder(
    private val proxy: SeekPreviewRangeProxy?,
    private val source: SeekPreviewFrameProvider.ActiveSource,
    private val extractor: FrameExtractor
) : SeekPreviewDecoder<FrameExtractor.Frame> {
    override fun frameAt(positionMs: Long): ListenableFuture<FrameExtractor.Frame> {
        proxy?.beginRequest(source.extractionBudgetBytes)
        return extractor.getFrame(positionMs)
    }

    override fun close() {
        // Ends the proxy request before the extractor is released.
        proxy?.endRequest()
        extractor.close()
    }
}
